package com.base.data;

/**
 * Loads data of type T asynchronously, with an optional preloaded result.
 */
public interface AsyncDataSource<T> {
	/** 请求数据.*/
	public boolean reqData();
	
	/** 取消加载数据*/
	public void cancelReq();
	
	/**请求提前加载的数据*/
	public void reqPreData();
	
	/** 数据加载的错误码.*/
	public int getErrCode();
	/**
	 * Message paired with getErrCode.
	 */
	public String getErrMsg();
	
	/** 获取预加载的数据.
	 * @return 预加载数据.
	 */
	public T getPreData();
	
	/** 获取数据.
	 * @return 数据.
	 */
	public T getData();
}
