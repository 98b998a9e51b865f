/*
 * Holds a city name and its pinyin; the two-argument constructor takes firstChar from pinyin's
 * first character, so an empty pinyin throws.
 */
package com.belnotec.cityutil;

public class City {
    public String name;
    public String pinyin;
    public String firstChar;
 
    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
        firstChar = pinyin.substring(0, 1);
    }
    public City(){}
 
}
