package com.belnotec.imagesome;

/**
 * 用于bitmap处理类中的接口任务
 */
public interface AsyPublish {

	/**
	 * 需要在bitmap中处理的任务，比如handler.post
	 *
	 * @param doSomeWorlds
	 */
	public void publishProgressDevelopment(Integer... doSomeWorlds);

	/**
	 * >>当前的AsyncTask是否已经被取消
	 */
	public boolean isCancelleds();
}
