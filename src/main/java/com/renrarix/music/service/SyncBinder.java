package com.renrarix.music.service;

import android.os.Binder;

/**
 * The binder MetaSyncService hands to clients that bind to it; it keeps the service it belongs to.
 */
class SyncBinder extends Binder {
    final MetaSyncService service;

    SyncBinder(MetaSyncService service) {
        this.service = service;
    }
}
