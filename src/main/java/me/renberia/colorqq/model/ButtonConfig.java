/*
 * Plain holder whose public fields are filled one by one; unset fields keep Java's defaults, null
 * and 0.
 */
package me.renberia.colorqq.model;

/**
 * 悬浮按钮的一个子按钮：标题、图标文件名、点击事件与大小（0 大，1 小）
 */
public class ButtonConfig {
    public String title;
    public String icon;
    public String onClick;
    public int buttonSize;
}
