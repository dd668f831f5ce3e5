/*
 * Identifies an app by package name only. equals compares packageName and falls back to Object
 * identity when either side or either name is null. hashCode uses the name, so uid and flags never
 * affect equality.
 */
package unnamed;

/**
 * 应用标识类，按包名比较
 */
public class PackageKey {
    public String packageName;
    public int uid;
    public boolean enabled;
    public boolean systemApp;

    @Override
    public boolean equals(Object o) {
        PackageKey toCompare = null;
        if(o != null && o instanceof PackageKey) {
            toCompare = (PackageKey)o;
        }

        if(toCompare == null || packageName == null || toCompare.packageName == null) {
            return super.equals(o);
        }

        return toCompare.packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
