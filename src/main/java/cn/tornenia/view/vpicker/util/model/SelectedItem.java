/*
 * Plain holder for the path of one selected item, in a public field.
 */
package cn.tornenia.view.vpicker.util.model;

public class SelectedItem {
    public String SelectionItemPath;
}
