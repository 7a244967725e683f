package com.talritro.global;

/**
 * 接口：用于保存回调的数据
 * 
 */
public interface EntityCallBack {
	/**
	 * 回调函数
	 * @param count:数据总大小
	 * @param current：当前访问的位置
	 * @param over：文件是否已经访问完
	 */
	public void callBack(long count,long current,boolean over);
}
