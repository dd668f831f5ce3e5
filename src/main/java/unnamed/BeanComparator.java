/*
 * Orders beans so larger values of field c come first; ties go through two equality checks against
 * a fixed string, then compareTo on field a.
 */
package unnamed;

import java.util.Comparator;

public class BeanComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareBeans((io.wecloud.message.bean.a)obj1, (io.wecloud.message.bean.a)obj2);
	}

	public int compareBeans(io.wecloud.message.bean.a item1, io.wecloud.message.bean.a item2) {
		int rc = item1.c > item2.c ? -1 : item1.c < item2.c ? 1 : 0;
		if (rc == 0) {
			rc = item1.equals("com.gau.go.launcherex") ? -1 : item2.equals("com.gau.go.launcherex") ? 1 : item1.a.compareTo(item2.a);
		}
		return rc;
	}
}
