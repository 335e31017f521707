package com.calberia.cangjiaquan.view.searchview;

/**
 * A row of the contact list: a name, a phone and the pinyin of the name (sorting and letter index).
 */
public interface IContentItem {

	String getName();

	String getPhone();

	String getPinyin();
}
