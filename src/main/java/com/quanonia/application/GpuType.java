/*
 * GPU families the renderer tells apart; UNKNOWN covers any other.
 */
package com.quanonia.application;

/**
 * GPU family, taken by GameRenderer from the GL renderer string.
 */
public enum GpuType {
	UNKNOWN,
	SGX,
	ADRENO,
	TEGRA,
	MALI
}
