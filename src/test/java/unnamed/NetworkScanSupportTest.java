package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intruder scan names a device's vendor from the MAC prefix in the shipped vendor database. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScanSupportTest {

    @Test
    public void vendorComesFromTheMacPrefixAlsoAfterAListClosed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application copies the database from its assets at start and then stores its version.
        for (int i = 0; i < 200 && ConfigStore.getInstance(app).getInt("key_device_vendor_version", 0) != 5; i++) {
            // This waits at most 200 × 50 ms, about 10 s, for version 5; if it never comes, the
            // loop ends and the test goes on anyway.
            Thread.sleep(50);
        }
        NetworkScanSupport model = new NetworkScanSupport();
        MachineBean unlisted = new MachineBean();
        // This prefix must have no entry in the database, so the lookup gives the common_unknown
        // string.
        unlisted.setMac("02:00:5e:12:34:56");
        model.insertRecord(unlisted);
        assertEquals(app.getString(R.string.common_unknown), unlisted.getBrand());
        // What a device list does when it closes.
        model.clearRecords();
        // A lookup made after clearRecords must still find the vendor.
        MachineBean listed = new MachineBean();
        listed.setMac("b8:27:eb:12:34:56");
        model.insertRecord(listed);
        assertEquals("Raspberry Pi Foundation", listed.getBrand());
    }
}
