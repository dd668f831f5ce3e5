package unnamed;

/**
 * <br>功能简述:结果回调
 *
 */
interface ResultCallback {
	
	/**
	 * 返回结果
	 * 
	 * @param errorCode
	 *            错误码
	 * @param desc 描述
	 */	
	void onResult(int errorCode, final String desc);
}
