/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.tauth;

/**
 * Listener type of Tencent's share calls. The project only passes null, and the stand-in never
 * calls it, so it declares no callbacks.
 */
public interface IUiListener {
}
