"""Announcements endpoint (Duyurular/): replaces the backend's
GET /app/duyurular/duyurular.php?servis_kodu=  -> {status, data: [DuyuruItem]} (camelCase keys,
read with Gson), newest first, from VERI["duyurular"].
"""
from cekirdek import VERI, rota


@rota("/app/duyurular/duyurular.php", "GET")
def duyurular(istek):
    kod = str(istek.al("servis_kodu")).strip()
    if not kod:
        return {"status": "error", "message": "Servis kodu gerekli.", "data": None}
    adlar = {p["id"]: f'{p.get("ad", "")} {p.get("soyad", "")}'.strip() for p in VERI.get("personeller", [])}
    kayitlar = [d for d in VERI.get("duyurular", []) if d.get("servis_nys_kodu") == kod]
    kayitlar.sort(key=lambda d: d.get("olusturma_tarihi", ""), reverse=True)
    return {"status": "success", "data": [{
        "id": d["id"],
        "servisKodu": d["servis_nys_kodu"],
        "baslik": d.get("baslik", ""),
        "metin": d.get("metin", ""),
        "onemDerecesi": int(d.get("onem_derecesi", 1)),
        "yapanAdSoyad": d.get("yapan_ad_soyad") or adlar.get(d.get("yapan_personel_id"), ""),
        "olusturmaTarihi": d.get("olusturma_tarihi", ""),
    } for d in kayitlar]}
