/*
 * Plain holder for one emoji cell: its drawable resource id, its text form and its 1-based
 * position in the emoji table, each read and written through a getter and setter pair.
 */
package cn.tornenia.view.component.Expression;

/**
 * 表情：图片资源id、对应的字符和在表情表中的序号（从1开始）；空格子三者都为空。
 */
public class MsgEmojiModle {
	private int id;
	private String character;
	private int index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
