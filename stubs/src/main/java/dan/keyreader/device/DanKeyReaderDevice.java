package dan.keyreader.device;

/** Stand-in for the key-reader hardware: no reader is attached here, so it never reports a key. */
public class DanKeyReaderDevice {

	private DanKeyReaderDevice() {
	}

	public static DanKeyReaderDevice open() {
		return new DanKeyReaderDevice();
	}

	public boolean isConnected() {
		return false;
	}

	public String readKeyCode() {
		return null;
	}
}
