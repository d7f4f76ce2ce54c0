package cn.tornenia.view.group.interf;

/**
 * 初始化界面接口
 * 
 * @title GroupInitable
 * @package cn.tornenia.view.group.interf
 */
public interface GroupInitable {

	/**
	 * Each group screen implementing this splits its setup into views, data and listeners.
	 */
	public void initView();

	public void initData();

	public void setListener();
}
