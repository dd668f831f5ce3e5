/*
 * Holds one app's row for the boost lists: its label, package, system flag, selection, enabled
 * flag, cached data size and today's traffic. Copies are shallow field copies made through clone,
 * and two entries count as equal when their labels match.
 */
package unnamed;

public class AppInfo2 implements Cloneable {

	/** 应用程序的标签 */
	public String label;
	/** 应用包名 */
	public String packageName;
	/** 显示的文本 */
	public String displayText;
	/** 是否是系统级别的应用 */
	public boolean isSystemApp;

	/**
	 * 选择状态，用作多选
	 */
	public boolean selected;

	/** 是否启用状态 */
	public boolean enabled = true;
	/** 系统统计的缓存数据量 */
	public long dataSize;
	/** 当天的流量 */
	public long traffic;

	public AppInfo2() {
		
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copyInfo();
	}

	public long getTraffic() {
		return traffic;
	}

	/** 克隆自己，实际上就是拷贝一份 */
	protected AppInfo2 copyInfo() {
		AppInfo2 info = null;
		try {
			// Object.clone copies each field as it is, so a copy shares the original's String
			// references.
			info = (AppInfo2) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AppInfo2) {
			AppInfo2 info = (AppInfo2) o;
			// Only the label is compared, so two packages with the same label are equal; a null
			// label here throws NullPointerException.
			return label.equals(info.label);
		} else {
			return super.equals(o);
		}
	}
}
