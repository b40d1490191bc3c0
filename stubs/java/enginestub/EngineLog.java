package enginestub;

/**
 * Part of the native engine stand-in (stubs/engine.c): hands over the lines it printed, one per
 * native call it was handed, so a test can read what the engine received. It answers only once
 * KarismaBridge.init has loaded the library.
 */
public final class EngineLog
{
	/** The calls printed since the last take, one per line; forgets them */
	public static native String take();
}
