/*
 * Medal bean with four strings and only getters, so each field stays null unless filled by
 * reflection.
 */
package cn.tornenia.entity;


/**
 * 勋章信息
 */
public class MedalInfo extends BaseEntity {
	private String name;
	private String display;
	private String color;
	private String intro;

	public String getName() {
		return name;
	}

	public String getDisplay() {
		return display;
	}

	public String getColor() {
		return color;
	}

	public String getIntro() {
		return intro;
	}
}
