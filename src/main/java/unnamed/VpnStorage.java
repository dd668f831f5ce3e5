/*
 * Keeps VPN files under a root folder chosen on each call and saved in the static storagePath.
 * That root is the app's external "vpn" files folder when storage is mounted and the folder is
 * available, otherwise "vpn" inside internal files. readVpnConfig parses an OpenVPN-style config
 * from a subfolder, and saveStreamToFile writes a stream into the same layout. saveVpnInfo and
 * loadVpnInfo keep one string in the private internal file vpn_info and share the class lock.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VpnStorage {
    public static String storagePath = "";

    /**
     * Returns a map with "address" (ServerBean list from remote lines), "ca" (text inside the <ca>
     * block) and "cipher" (only if a cipher line exists); any exception yields null.
     */
    public static HashMap<String, Object> readVpnConfig(Context context, String name, String path) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                if (context.getExternalFilesDir("vpn") != null) {
                    storagePath = context.getExternalFilesDir("vpn")
                            .getAbsolutePath();
                } else {
                    storagePath = context.getFilesDir() + File.separator
                            + "vpn";
                }
            } else {
                storagePath = context.getFilesDir() + File.separator + "vpn";
            }

            File destDir = new File(storagePath);

            if (!destDir.exists()) {
                // mkdir creates a single level, which is why the root must exist before the name
                // subfolder is made.
                destDir.mkdir();
            }

            String dirStr = "/" + name + "/";
            File dirFile = new File(storagePath + dirStr);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File dreamfile = new File((storagePath + dirStr), path);

            if (!dreamfile.exists()) {
                // A missing file is created empty; reading it then finds no <ca> tag, the
                // substring throws and the method returns null.
                dreamfile.createNewFile();
            }


            InputStreamReader inputReader = null;
            BufferedReader bufReader = null;

            try {

                StringBuffer sb = new StringBuffer();
                String line;
                InputStream is = new FileInputStream(dreamfile);
                HashMap map = new HashMap();
                if (is != null) {
                    inputReader = new InputStreamReader(is, "UTF-8");
                    bufReader = new BufferedReader(inputReader);
                    List<VpnBean.ServerBean> addressList = new ArrayList<>();
                    while ((line = bufReader.readLine()) != null) {
                        sb = sb.append(line + "\n");
                        // A line "remote host 1194" gives ip "host" and port "1194"; a remote line
                        // with fewer than three space-separated tokens throws and the whole read
                        // returns null.
                        if (line.split(" ")[0].equals("remote")) {
                            String ip = line.split(" ")[1];
                            String port = line.split(" ")[2];
                            VpnBean.ServerBean vpnAddress = new VpnBean.ServerBean();
                            vpnAddress.setIp(ip);
                            vpnAddress.setPort(port);
                            addressList.add(vpnAddress);
                        }
                        if (line.split(" ")[0].equals("cipher")) {
                            // A later cipher line replaces an earlier one.
                            map.put("cipher", line.split(" ")[1]);
                        }

                    }
                    // Adding 5 skips the four-character <ca> tag and the newline appended after
                    // it, so the value starts on the line after the tag and ends just before
                    // </ca>.
                    map.put("ca", sb.substring(sb.indexOf("<ca>") + 5, sb.indexOf("</ca>")));
                    map.put("address",addressList);
                    inputReader.close();
                }
                is.close();
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Passes any IO error to the caller and leaves the input stream open, so the caller closes it.
     */
    public static void saveStreamToFile(Context context, InputStream is, String dic,
                                         String name) throws Exception {

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (context.getExternalFilesDir("vpn") != null) {
                storagePath = context.getExternalFilesDir("vpn")
                        .getAbsolutePath();
            } else {
                storagePath = context.getFilesDir() + File.separator
                        + "vpn";
            }
        } else {
            storagePath = context.getFilesDir() + File.separator + "vpn";
        }

        File destDir = new File(storagePath);

        if (!destDir.exists()) {
            destDir.mkdir();
        }

        String dirStr = "/" + dic + "/";
        File dirFile = new File(storagePath + dirStr);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // Same path as File(parent, child) in readVpnConfig, because dirStr already ends with a
        // slash.
        File dreamfile = new File((storagePath + dirStr) + name);

        if (!dreamfile.exists()) {
            dreamfile.createNewFile();

        }
        OutputStream os = null;

        // FileOutputStream truncates an existing file, so the new content fully replaces the old.
        os = new FileOutputStream(dreamfile);

        int bytesRead = 0;

        byte[] buffer = new byte[4096];

        // Copies in 4 KB chunks until read returns -1 at end of stream.
        while ((bytesRead = is.read(buffer)) != -1) {

            os.write(buffer, 0, bytesRead);

        }

        os.flush();
        os.close();
    }

    /**
     * 保存vpnInfo到内部存储中
     */
    public synchronized static void saveVpnInfo(Context context, String info) {
        FileOutputStream fis = null;

        try {

            // Null or empty info returns early, leaving the previously saved value in place.
            if (TextUtils.isEmpty(info)) {
                return;
            }

            // MODE_PRIVATE overwrites vpn_info rather than appending; getBytes here and new String
            // in loadVpnInfo both use the platform default charset, so the text round-trips.
            fis = context.openFileOutput("vpn_info", Context.MODE_PRIVATE);
            fis.write(info.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    public synchronized static String loadVpnInfo(Context context) {
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;

        // A missing vpn_info raises FileNotFoundException, which is printed and leads to the
        // empty-string result.
        try {

            in = context.openFileInput("vpn_info");
            bos = new ByteArrayOutputStream();
            byte[] byteBuf = new byte[1024];
            int count = -1;

            // Reads in 1 KB chunks into memory until end of file.
            while ((count = in.read(byteBuf)) != -1) {
                bos.write(byteBuf, 0, count);
            }

            byte[] content = bos.toByteArray();
            return new String(content);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

}
