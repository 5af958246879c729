"""Update check (Update/UpdateManager): replaces the backend's
GET /app/guncelleme/surum.php -> {versionCode, versionName, apkUrl, zorunlu, aciklama} (VERI["surum"])
GET /app/guncelleme/indir.php?dosya=NAME -> the APK file stored base64 in VERI["apk_dosyalari"][NAME].
Test control (not a backend endpoint): POST /__surum {fields of the record} replaces those fields of
VERI["surum"], so a test can offer a newer version; POST /__sifirla puts the starting record back.
"""
import base64

from cekirdek import VERI, Yanit, hata, rota

ALANLAR = ("versionCode", "versionName", "apkUrl", "zorunlu", "aciklama")


@rota("/app/guncelleme/surum.php", "GET")
def surum(istek):
    kayit = VERI.get("surum", {})
    return dict({k: kayit.get(k) for k in ALANLAR if k in kayit}, status="success")


@rota("/app/guncelleme/indir.php", "GET")
def indir(istek):
    icerik = VERI.get("apk_dosyalari", {}).get(istek.al("dosya"))
    if icerik is None:
        return 404, hata("Dosya bulunamadı.")
    return Yanit(base64.b64decode(icerik), "application/vnd.android.package-archive")


@rota("/__surum", "POST")
def surum_ayarla(istek):
    VERI.setdefault("surum", {}).update({k: v for k, v in istek.govde.items() if k in ALANLAR})
    return {"status": "success", "surum": VERI["surum"]}
