/*
 * Keeps one row per access point in wifi_scan_result, keyed by its MAC address (bssid), and maps
 * that row to and from ScanRecord. The three upsert methods share one pattern: query by MAC, then
 * update the existing row or insert a new one. Each writes a different subset of columns, so scan
 * results, connection state and security checks can be recorded independently. findByMac reads a
 * row back into a ScanRecord.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * CRUD WifiScanResult into/from DB.
 */
public class WifiScanResultDao extends DataAccessBase {

  public WifiScanResultDao(Context context) {
    super(context);
    database = new NetworkSpeedDbHelper(context);
  }

  /**
   * Writes every column: a found row gets its ssid, state, threat level and scan time replaced,
   * otherwise a full row is inserted with the MAC as key.
   */
  public void upsertScanResult(ScanRecord result) {
    if (result != null) {
      String[] columns = new String[]{
          "wifi_ssid",
          "wifi_mac_address",
          "wifi_connected_info",
          "wifi_security_level",
          "wifi_scan_time"
      };

      Cursor cursor = null;
      try {
        final String whereClause =
            "wifi_mac_address=?";
        final String[] whereArgs = new String[]{result.bssid};
        // The cursor only answers whether a row exists; its columns are never read.
        cursor = query(
            "wifi_scan_result", columns, whereClause, whereArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_connected_info", result.state);
          values.put("wifi_security_level", result.threatLevel);
          values.put("wifi_scan_time", result.timestamp);

          // The MAC is left out because the matched row already holds it.
          update("wifi_scan_result", values, whereClause,
              new String[]{String.valueOf(result.bssid)});
        } else {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_mac_address", result.bssid);
          values.put("wifi_connected_info", result.state);
          values.put("wifi_security_level", result.threatLevel);
          values.put("wifi_scan_time", result.timestamp);

          insert("wifi_scan_result", values);
        }
      } catch (Exception e) {
        // Errors are printed and swallowed, so the caller cannot tell whether anything was stored.
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  /**
   * Writes only ssid and connection state; an insert here leaves security level and scan time out
   * of its values, and a later upsertSecurityInfo can fill them in.
   */
  public void upsertConnectedInfo(ScanRecord result) {
    if (result != null) {
      String[] columns = new String[]{
          "wifi_ssid",
          "wifi_mac_address",
          "wifi_connected_info"
      };

      Cursor cursor = null;
      try {
        final String whereClause =
            "wifi_mac_address=?";
        final String[] whereArgs = new String[]{result.bssid};
        cursor = query(
            "wifi_scan_result", columns, whereClause, whereArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_connected_info", result.state);

          update("wifi_scan_result", values, whereClause,
              new String[]{String.valueOf(result.bssid)});
        } else {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_mac_address", result.bssid);
          values.put("wifi_connected_info", result.state);

          // This insert creates the row keyed by this MAC, so later upserts for the same access
          // point update it.
          insert("wifi_scan_result", values);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  /**
   * Counterpart of upsertConnectedInfo: writes ssid, threat level and scan time, and leaves
   * connection state out of both the update and the insert.
   */
  public void upsertSecurityInfo(ScanRecord result) {
    if (result != null) {
      String[] columns = new String[]{
          "wifi_ssid",
          "wifi_mac_address",
          "wifi_security_level",
          "wifi_scan_time"
      };

      Cursor cursor = null;
      try {
        final String whereClause =
            "wifi_mac_address=?";
        final String[] whereArgs = new String[]{result.bssid};
        cursor = query(
            "wifi_scan_result", columns, whereClause, whereArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_security_level", result.threatLevel);
          values.put("wifi_scan_time", result.timestamp);

          update("wifi_scan_result", values, whereClause,
              new String[]{String.valueOf(result.bssid)});
        } else {
          ContentValues values = new ContentValues();
          values.put("wifi_ssid", result.ssid);
          values.put("wifi_mac_address", result.bssid);
          values.put("wifi_security_level", result.threatLevel);
          values.put("wifi_scan_time", result.timestamp);

          insert("wifi_scan_result", values);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  /**
   * Returns null for a null or empty MAC, when no row matches, or when the query fails; with
   * several matching rows only the first is read.
   */
  public ScanRecord findByMac(String macAddress) {
    ScanRecord result = null;
    Cursor cursor = null;
    if (!TextUtils.isEmpty(macAddress)) {
      String[] projection = new String[]{
          "wifi_ssid",
          "wifi_mac_address",
          "wifi_connected_info",
          "wifi_security_level",
          "wifi_scan_time"
      };
      try {
        cursor = query(
            "wifi_scan_result",
            projection,
            "wifi_mac_address=?",
            new String[]{macAddress},
            null);

        if(cursor != null && cursor.moveToFirst()) {
          int ssidColumnIndex = cursor.getColumnIndex("wifi_ssid");
          int macAddressColumnIndex
              = cursor.getColumnIndex("wifi_mac_address");
          int connectedInfoColumnIndex
              = cursor.getColumnIndex("wifi_connected_info");
          int securityLevelColumnIndex
              = cursor.getColumnIndex("wifi_security_level");
          int scanTimeColumnIndex
              = cursor.getColumnIndex("wifi_scan_time");

          // All five columns are copied back, so for a row created by one of the partial upserts,
          // the columns that upsert left out come back as whatever the table holds.
          result = new ScanRecord();
          result.ssid = cursor.getString(ssidColumnIndex);
          result.bssid = cursor.getString(macAddressColumnIndex);
          result.state = cursor.getInt(connectedInfoColumnIndex);
          result.threatLevel = cursor.getInt(securityLevelColumnIndex);
          result.timestamp = cursor.getLong(scanTimeColumnIndex);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return result;
  }

}
