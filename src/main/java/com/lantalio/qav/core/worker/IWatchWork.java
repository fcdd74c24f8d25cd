package com.lantalio.qav.core.worker;

/**
 * Work that the WatchMan runs for a page.
 */
public interface IWatchWork {
}
