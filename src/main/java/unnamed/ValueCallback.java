package unnamed;

/**
 * <br>功能简述: 返回值回调
 *
 * @param <E>
 */
public interface ValueCallback<E> extends ResultCallback {
	
	/**
	 * 获取结果成功
	 * 
	 * @param result
	 *            返回结果
	 */
	void onSuccess(E result);
}
