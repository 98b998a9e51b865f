// Stand-in for RongCloud's RongIMClient: the connect callback and its error codes (1.x style, a bad
// token arrives as an error code).
package io.rong.imlib;

public class RongIMClient {
	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/**
	 * Only one code exists here; the real enum has many.
	 */
	public enum ErrorCode {
		TOKEN_INCORRECT;

		public String getMessage() {
			return name();
		}
	}
}
