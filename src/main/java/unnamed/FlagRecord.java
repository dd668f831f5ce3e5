/*
 * Mutable holder pairing one boolean flag with two int counters, all set by the constructor.
 */
package unnamed;

public class FlagRecord {
    public boolean flag;

    public int countA;

    public int countB;

    public FlagRecord(boolean flag, int countA, int countB) {
        super();
        this.flag = flag;
        this.countA = countA;
        this.countB = countB;
    }
}
