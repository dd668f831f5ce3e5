/*
 * Mutable state for one wallpaper row: source URLs, local file path, download flags and selection
 * flag, all changed in place by the adapter.
 */
package unnamed;

public class WallpaperItem {
	public String previewUrl;
	public String fullUrl;
	public String localPath;
	public String thumbnailUrl;
	public boolean previewDownloaded;
	public boolean fullDownloaded;
	public String label;
	public String title;
	public boolean builtIn;        // 是否是内置资源
	public int placeholderRes;     // 内置资源的占位图
	public boolean selected;       // 是否被选中
}
