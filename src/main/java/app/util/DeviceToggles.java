/*
 * Wraps quick device actions (ringer mode, Wi-Fi, Bluetooth, auto-rotate, torch, media keys and
 * the volume panel) behind one object bound to the Context given at construction. The status
 * getters read live system state from AudioManager, WifiManager, BluetoothAdapter and
 * Settings.System. The toggle methods call those getters first, both to pick the opposite state
 * and to pick the toast to show. Settings screens are started with FLAG_ACTIVITY_NEW_TASK, so the
 * Context does not have to be an Activity. Only the torch keeps state in this object: the torchOn
 * flag and the camera handles it creates lazily.
 */
package app.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.TempActivity;

public class DeviceToggles {

	/**
	 * Held open between calls below SDK 23 so the torch stays lit; it is released and set back to
	 * null when the torch is turned off.
	 */
	private Camera camera;
	/**
	 * Kept here rather than queried from the system, so changes made outside this class are not
	 * seen. On SDK 23 and later it flips only after setTorchMode succeeds, so a failed call leaves
	 * it as it was.
	 */
	private boolean torchOn=false;
	private CameraManager cameraManager;

	private Context context;
	/**
	 * Opens the system screen where the user grants WRITE_SETTINGS to this package. NEW_TASK is
	 * needed because context may not be an Activity.
	 */
	private void requestWriteSettingsPermission() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public DeviceToggles(Context ctx){
		context=ctx;
	}

	public int getRingerMode() {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public void openBluetoothSettings() {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void openSoundSettings() {
		Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void openWifiSettings() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public boolean isAutoRotateEnabled() {
		// ACCELEROMETER_ROTATION is 1 when rotation follows the sensor. A missing setting defaults
		// to 0, so it reads as disabled.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public boolean isBluetoothEnabled() {
		// A null default adapter means the device has no Bluetooth, which is reported as disabled.
		if (BluetoothAdapter.getDefaultAdapter() != null)
			return BluetoothAdapter.getDefaultAdapter().isEnabled();
		return false;
	}

	public boolean isTorchOn() {
		return torchOn;
	}

	public boolean isWifiEnabled() {
		return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	public void toggleBluetooth() {
		// Open or close bluetooth. A device without an adapter gets the "not supported" toast.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Toast.makeText(context, R.string.function_not_support, Toast.LENGTH_SHORT).show();
			return;
		}
		// The toast is chosen before the switch, so an enabled adapter shows the closing text
		// because the next step disables it.
		Toast.makeText(context,
				isBluetoothEnabled() ? R.string.bluetooth_closing : R.string.bluetooth_opening,
				Toast.LENGTH_SHORT).show();
		if (isBluetoothEnabled())
			BluetoothAdapter.getDefaultAdapter().disable();
		else
			BluetoothAdapter.getDefaultAdapter().enable();
	}

	/**
	 * Each branch reads the mode again. A mode outside these three leaves the ringer unchanged.
	 */
	public void toggleRingerMode() {
		// Cycles normal -> vibrate -> silent -> normal.
		if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			((AudioManager)context
					.getSystemService(Context.AUDIO_SERVICE))
					.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			((AudioManager)context
					.getSystemService(Context.AUDIO_SERVICE))
					.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			((AudioManager)context
					.getSystemService(Context.AUDIO_SERVICE))
					.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	public void toggleAutoRotate() {
		// 需要申请获取权限[android.permission.WRITE_SETTINGS]
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The canWrite check runs only from M (API 23) on. Without the permission the method
			// asks for it and returns, so the user must toggle again after granting it.
			if (!Settings.System.canWrite(context.getApplicationContext())) {
				Toast.makeText(context, R.string.grant_write_setting_permission, Toast.LENGTH_SHORT).show();
				requestWriteSettingsPermission();
				return;
			}
			// Enabled shows the disabled message, and the value written is the inverse of the
			// current one: a current 1 writes 0, a current 0 writes 1.
			Toast.makeText(context,
					isAutoRotateEnabled() ? R.string.auto_rotation_disabled : R.string.auto_rotation_enabled,
					Toast.LENGTH_SHORT).show();
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION,
					isAutoRotateEnabled() ? 0 : 1);
		} else {
			// Before M the same toast and write are made without a canWrite check.
			Toast.makeText(context,
					isAutoRotateEnabled() ? R.string.auto_rotation_disabled : R.string.auto_rotation_enabled,
					Toast.LENGTH_SHORT).show();
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION,
					isAutoRotateEnabled() ? 0 : 1);
		}
	}

	/**
	 * The new Wi-Fi state is the inverse of isWifiEnabled(), read again after the toast is shown.
	 */
	public void toggleWifi() {
		// Open or close wifi.
		Toast.makeText(context,
				isWifiEnabled() ? R.string.wifi_closing : R.string.wifi_opening,
				Toast.LENGTH_SHORT).show();
		((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(!isWifiEnabled());
	}

	/**
	 * The three media methods only launch TempActivity with a "mode" extra of "next",
	 * "playorpause" or "prev", using NEW_TASK because context may not be an Activity.
	 */
	public void playNext() {
		Intent intent = new Intent(context, TempActivity.class);
		intent.putExtra("mode", "next");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void playOrPause() {
		Intent intent = new Intent(context, TempActivity.class);
		intent.putExtra("mode", "playorpause");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void playPrevious() {
		Intent intent = new Intent(context, TempActivity.class);
		intent.putExtra("mode", "prev");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * ADJUST_SAME with FLAG_SHOW_UI leaves the volume level unchanged and only shows the system
	 * volume panel.
	 */
	public void adjustVolume() {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustVolume(AudioManager.ADJUST_SAME,AudioManager.FLAG_SHOW_UI);
	}

	public void toggleFlashlight(){

		// Below SDK 23 the old Camera API is used: the flash stays lit only while a preview runs
		// on an open camera, so startPreview comes before FLASH_MODE_TORCH is set.
		if(Build.VERSION.SDK_INT<23){
			if (camera == null) {
				camera = Camera.open();
			}
			Camera.Parameters parameters = camera.getParameters();
			// This branch decides on or off from the camera's current flash mode, not from
			// torchOn.
			if (!parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {

				camera.startPreview();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				torchOn=true;
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				// Turning the torch off releases the camera so other apps can open it. Setting it
				// to null makes the next call open a new one.
				camera.release();
				camera=null;
				torchOn=false;
			}
		}else{
			// From SDK 23 on, CameraManager.setTorchMode is used on the first id from
			// getCameraIdList, and no camera has to be held open.
			if(cameraManager==null){
				cameraManager=(CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			}
			if(!torchOn){
				try {
					cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
					torchOn=true;
				} catch (Exception e) {
					// On failure, such as an empty camera id list or a camera in use, the trace is
					// printed and torchOn keeps its old value.
					e.printStackTrace();
				}
			}else{
				try {
					cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
					torchOn=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}


	}

}
