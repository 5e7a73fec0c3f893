/*
 * Finds and kills two sibling processes of the running app: one whose ps line holds both the
 * package name and "app_bin", and one holding the package name and ":daemon". killStaleProcesses
 * calls the two lookup helpers in turn. Each helper runs ps, stops at the first matching line and
 * takes the second whitespace-separated column as the pid. It returns 0 when nothing matches or
 * any step fails. The two kills sit in separate try blocks, so a failure around the first does not
 * stop the second.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ProcessKiller {
    public static void killStaleProcesses(Context context) {
        int pid;
        try{
            // A result of 0 means no match or a failed lookup, and the guard below skips the kill
            // in that case.
            pid = findAppBinPid(context);
           if (pid !=0)
               android.os.Process.killProcess(pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            pid=findDaemonPid(context);
            if (pid !=0)
                android.os.Process.killProcess(pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int findAppBinPid(Context context) {
        Process process = null;
        BufferedReader bufferedReader = null;
        String content="";
        int result = 0;
        try {
            process = Runtime.getRuntime().exec("ps");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            // Stops at the first matching line. If no line matches, content ends as null, the
            // StringTokenizer constructor below throws, and the catch leaves result at 0.
            while ((content = bufferedReader.readLine()) != null) {
                if (content.contains(context.getPackageName())&& content.contains("app_bin")) {
                    break;
                }
            }
            // the second column of a ps line is the pid
            StringTokenizer tokens = new StringTokenizer(content);
            int times = 0;
            String pid = "";
            // Walks tokens only up to the second, so "u0_a12 4321 1 ..." gives pid 4321. A line
            // with a single token leaves that token in pid. A non-numeric value makes parseInt
            // throw, which also ends in 0.
            while (tokens.hasMoreTokens()) {
                times++;
                pid= tokens.nextToken();
                if (times == 2) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(pid)) {
                result = Integer.parseInt(pid);
            }
        }  catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader, the error stream and the ps process whether or not parsing
            // succeeded, and ignores errors from closing.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (Exception e) {
                }
                process.destroy();
            }
        }
        return result;
    }

    private static int findDaemonPid(Context context) {
        Process process = null;
        BufferedReader bufferedReader = null;
        String content="";
        int result = 0;
        try {
            process = Runtime.getRuntime().exec("ps");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            // The same scan as findAppBinPid, matching ":daemon" instead of "app_bin". The null
            // and non-numeric cases end the same way, returning 0.
            while ((content = bufferedReader.readLine()) != null) {
                if (content.contains(context.getPackageName())&& content.contains(":daemon")) {
                    break;
                }
            }
            // the second column of a ps line is the pid
            StringTokenizer tokens = new StringTokenizer(content);
            int times = 0;
            String pid = "";
            while (tokens.hasMoreTokens()) {
                times++;
                pid= tokens.nextToken();
                if (times == 2) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(pid)) {
                result = Integer.parseInt(pid);
            }
        }  catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (Exception e) {
                }
                process.destroy();
            }
        }
        return result;
    }

}
