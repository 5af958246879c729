package com.talvavio.nys.Auth

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Surec genelinde paylasilan, tum cerezleri kabul eden cerez yoneticisi. RegisterActivity bunu
 * varsayilan CookieHandler yapar; SifreSession da ayni yoneticiyi kullanir.
 */
internal val globalCookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)

/**
 * Yerel Cookie tabanli oturum yoneticisi.
 * Tum cerezleri kabul eden CookieManager'i varsayilan CookieHandler olarak ayarlar;
 * boylece HttpURLConnection cerezleri saklar ve sonraki isteklerde gonderir.
 */
internal object SifreSession {
    
    /**
     * Tum cerezleri kabul eden cerez yoneticisi.
     */
    private val cookieManager = globalCookieManager

    /**
     * Runs on first access, installing the manager process-wide.
     */
    init {
        // Varsayilan cerez yoneticisi olarak ayarlanir
        CookieHandler.setDefault(cookieManager)
    }

    /**
     * Bu method manuel çağrıldığında yöneticinin tekrar ayarlandığından emin olur.
     */
    fun initialize() {
        // Reinstates it if another handler replaced the default.
        CookieHandler.setDefault(cookieManager)
    }

    fun temizle() {
        // Drops every stored cookie, ending the session.
        cookieManager.cookieStore.removeAll()
    }
}
