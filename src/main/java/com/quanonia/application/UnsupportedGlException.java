package com.quanonia.application;

/**
 * Thrown by the GameSurfaceView constructor when OpenGL ES 2.0 is not available.
 */
final class UnsupportedGlException extends RuntimeException {
}
