/*
 * Record with no behaviour that the bridge fills with device facts for the engine; any field left
 * unset stays null or 0.
 */
package com.quanonia.application;

/**
 * Device description filled by KarismaBridge.getAndroidDeviceInformation. RAM is in megabytes,
 * processorSpeed the cpu0 maximum frequency in kHz.
 */
public final class DeviceInfo {
	public String androidVersion;
	public int availableRAM;
	public String deviceModel;
	public int displayHeight;
	public int displayWidth;
	public String GPU_extensions;
	public String GPU_renderer;
	public String GPU_vendor;
	public String GPU_version;
	public int processorCores;
	public String processorName;
	public int processorSpeed;
}
