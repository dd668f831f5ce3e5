/*
 * Turns the text lines of a ping command into one PingResult. Each non-empty line is offered to
 * three parsers in turn: host IP, packet summary and round-trip summary. A parser acts only when
 * its keywords appear and otherwise leaves the result alone. When a parser matches but cannot read
 * a number, that field gets -1, and a later matching line overwrites an earlier one.
 */
package unnamed;

import java.util.List;

public class PingParser {

    /**
     * 解析ping命令的返回结果
     */

    public static PingResult parsePingOutput(List<String> outputs) {
        PingResult result = new PingResult();

        // A null or empty list returns a fresh PingResult with no setter called.
        if (outputs != null && outputs.size() > 0) {
            for (int idx = 0; idx < outputs.size(); idx++) {
                String line = outputs.get(idx);

                if (line == ""||"".equals(line)) {
                    continue;
                }

                parseHost(line, result);

                parsePacketStats(line, result);

                parseRttStats(line, result);
            }
        }

        return result;
    }

    private static void parseHost(String line, PingResult result) {
        // 解析host ip "PING xx.xx.xx.xx (xx.xx.xx.xx) xx bytes of data"
        String parseStr_c = "-1";
        if (line.contains("PING") && line.contains("(") && line.contains(")")) {
            // Takes the first parenthesised span, so "PING h (x.x.x.x) 56(84) bytes" yields
            // x.x.x.x and not 84.
            int ipStartIdx = line.indexOf("(") + 1;
            int ipEndIdx = line.indexOf(")");

            try {
                // If ')' comes before '(' the substring throws, the error is printed and the IP is
                // stored as -1.
                parseStr_c = line.substring(ipStartIdx, ipEndIdx);
            } catch (IndexOutOfBoundsException ioe) {
                ioe.printStackTrace();
            }
            result.setIp(parseStr_c);
        }
    }

    private static void parsePacketStats(String line, PingResult result) {
        // 解析 packets "6 packets transmitted, 6 received, 0% packet loss, time 5203ms"
        int parseInt_a = -1;
        int parseInt_b = -1;
        float parseFloat_c = -1;
        float parseFloat_d = -1;

        if (line.contains("packets") && line.contains("received") && line.contains("loss") && line.contains("time")
                && line.contains("%")) {
            try {
                // For "6 packets transmitted, 6 received, 0% packet loss, time 5203ms" this keeps
                // the "6" before the space ahead of "packets", so transmitted is 6.
                String partLine = line.substring(0, line.indexOf("packets") - 1);
                parseInt_a = Integer.valueOf(partLine);

                partLine = line.substring(0, line.indexOf("received"));
                // Cuts "6 packets transmitted, 6 " down to the text between the first
                // comma-plus-space and the trailing space, giving received 6.
                partLine = partLine.substring(partLine.indexOf(",") + 2, partLine.length() - 1);
                parseInt_b = Integer.valueOf(partLine);

                partLine = line.substring(0, line.indexOf("%"));
                // Everything after the last comma before '%' is " 0"; Float.valueOf ignores the
                // leading space and the division turns 0% into 0.0, or 50% into 0.5.
                partLine = partLine.substring(partLine.lastIndexOf(",") + 1, partLine.length());
                parseFloat_c = Float.valueOf(partLine) / 100;

                // Skips "time" and its space to reach "5203ms"; time is set only when "ms"
                // follows, so here it becomes 5203.
                partLine = line.substring(line.indexOf("time") + "time".length() + 1);
                if (partLine.contains("ms")) {
                    parseFloat_d = Integer.valueOf(partLine.substring(0, partLine.indexOf("ms")));
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (IndexOutOfBoundsException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setters run even after a caught error: values parsed before the failing step are
            // kept and the later ones stay -1.
            result.setTransmitted(parseInt_a);
            result.setReceived(parseInt_b);
            result.setLossRate(parseFloat_c);
            result.setTime(parseFloat_d);
        }
    }

    private static void parseRttStats(String line, PingResult result) {
        // 解析 rtt "rtt min/avg/max/mdev = 709.110/711.873/714.365/1.841 ms"
        float parseFloat_min = -1;
        float parseFloat_avg = -1;
        float parseFloat_max = -1;
        float parseFloat_mdev = -1;


        // Keys on the header "rtt min/avg/max/mdev = ..."; without '=' nothing is parsed, but all
        // four fields are still set to -1 below.
        if (line.contains("min") && line.contains("avg") && line.contains("max") && line.contains("mdev")) {
            if (line.contains("=")) {

                try {

                    String partLine = line.substring(line.indexOf("=") + 1);  //  709.110/711.873/714.365/1.841 ms

                    if (partLine.contains("/")) {
                        // Splitting " 709.110/711.873/714.365/1.841 ms" on '/' gives four parts;
                        // only the first needs trimming and the last still carries " ms".
                        String[] parts = partLine.split("/");
                        if (parts != null && parts.length >= 4) {
                            parseFloat_min = Float.valueOf(parts[0].trim());
                            parseFloat_avg = Float.valueOf(parts[1]);
                            parseFloat_max = Float.valueOf(parts[2]);
                            // mdev is cut at the space before the unit, so "1.841 ms" becomes
                            // 1.841; without a space it stays -1.
                            if (parts[3].contains(" ")) {
                                parseFloat_mdev = Float.valueOf(parts[3].substring(0, parts[3].indexOf(" ")));
                            }
                        }
                    }

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (IndexOutOfBoundsException ioe) {
                    ioe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result.setMin(parseFloat_min);
            result.setMax(parseFloat_max);
            result.setAvg(parseFloat_avg);
            result.setMdev(parseFloat_mdev);

        }
    }
}
