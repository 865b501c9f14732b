/*
 * Describes one tab of the emoji panel: a thumbnail, a name, a type and the emojis it lists. The
 * thumbnail is given either as a drawable id or as a file path. The path-based constructor leaves
 * icon at 0, while the id-based ones leave iconPath null.
 */
package com.jm.gzb.chatting.ui.model;

import java.util.List;

public class GzbEmojiconGroupEntity {
	private int icon;//分组缩率图
	private String iconPath;//分组缩率图路径
	private String name;//分组名称
	private GzbEmojicon.Type type;//分组类型
	
	/**
	 * The caller's list is kept as given, not copied, so later changes to it show up in this
	 * group.
	 */
	private List<GzbEmojicon> emojiconList;
	
	/**
	 * Leaves type null and the list unset until the setters are called.
	 */
	public GzbEmojiconGroupEntity(){
		
	}
	
	/**
	 * Shorthand for the three-argument form with type NORMAL, matching the built-in emoji data.
	 */
	public GzbEmojiconGroupEntity(int icon, List<GzbEmojicon> gifs) {
		this.icon = icon;
		this.iconPath = null;
		this.emojiconList = gifs;
		this.type = GzbEmojicon.Type.NORMAL;
	}
	
	public GzbEmojiconGroupEntity(int icon, List<GzbEmojicon> gifs, GzbEmojicon.Type type) {
		this.icon = icon;
		this.iconPath = null;
		this.emojiconList = gifs;
		this.type = type;
	}

	/**
	 * The icon stays 0 here, so whoever draws the group can use a zero icon to decide to load
	 * iconPath instead.
	 */
	public GzbEmojiconGroupEntity(String iconPath, List<GzbEmojicon> gifs, GzbEmojicon.Type type) {
		this.icon = 0;
		this.iconPath = iconPath;
		this.emojiconList = gifs;
		this.type = type;
	}
	
	public List<GzbEmojicon> getEmojiconList() {
		return emojiconList;
	}

	public void setEmojiconList(List<GzbEmojicon> gifs) {
		this.emojiconList = gifs;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GzbEmojicon.Type getType() {
		return type;
	}

	public void setType(GzbEmojicon.Type type) {
		this.type = type;
	}
}
