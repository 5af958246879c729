"""Settings endpoint (Ayarlar/, Home's calendar button): replaces the backend's
POST /app/ayarlar/ayarlar.php {personel_nys_kodu, action: "getir" | "guncelle", the eight flags}.
Settings are kept as VERI["ayarlar"][personel_nys_kodu] = {flag: 0/1}; a person with no record
gets the defaults (all on).
"""
from cekirdek import VERI, rota

BAYRAKLAR = ("alan_dagilim_ozeti", "eposta_sorumlu_gorsun", "cep_telefonu_ekip_gorsun", "devir_istegi_al",
             "degisim_istegi_al", "vardiya_hatirlatma", "eposta_aylik_cizelge", "takvim_buton")


def _bayrak(deger):
    try:
        return 1 if int(deger) == 1 else 0
    except (TypeError, ValueError):
        return 1 if deger is True else 0


@rota("/app/ayarlar/ayarlar.php", "POST")
def ayarlar(istek):
    kod = str(istek.al("personel_nys_kodu")).strip()
    if not any(p.get("personel_nys_kodu") == kod for p in VERI.get("personeller", [])):
        return {"success": False, "message": "Personel bulunamadı."}
    kayit = {b: 1 for b in BAYRAKLAR}
    kayit.update(VERI.setdefault("ayarlar", {}).get(kod, {}))
    eylem = istek.al("action")
    if eylem == "getir":
        return {"success": True, "data": kayit}
    if eylem == "guncelle":
        for b in BAYRAKLAR:
            if b in istek.govde:
                kayit[b] = _bayrak(istek.govde[b])
        VERI["ayarlar"][kod] = kayit
        return {"success": True, "message": "Ayarlar kaydedildi.", "data": kayit}
    return {"success": False, "message": "Geçersiz işlem."}
