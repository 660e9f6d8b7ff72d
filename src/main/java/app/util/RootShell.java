/*
 * Runs one command as root by starting the su binary, writing the command's bytes to its standard
 * input and closing that stream. Any exception shows the not-rooted toast. The stream is closed
 * and cleared in finally, and the process's output is never read.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.bs.smarttouchpro.R;

import java.io.OutputStream;

public class RootShell {

    private OutputStream shellStream = null;

    private Context context;

    public RootShell(Context context) {
        this.context = context;
    }

    public void executeAsRoot(String command) {
        try {
            shellStream = Runtime.getRuntime().exec("su").getOutputStream();
            shellStream.write(command.getBytes());
            shellStream.flush();
        }catch (Exception e){
            Toast.makeText(context, R.string.device_unroot, Toast.LENGTH_SHORT).show();
        }finally {
            try {
                if(shellStream!=null) {
                    shellStream.close();
                    shellStream = null;
                }
            }catch (Exception e){
            }
        }
    }

}
