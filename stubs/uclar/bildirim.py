"""Notifications and push tokens (Notification/ list and actions, Firebase token, logout).

Replaces these backend endpoints (POST, JSON bodies):
  /app/bildirimler/servis_bildirimleri.php {personel_nys_kodu, servis_nys_kodu}
      -> {status, data:[{id, baslik, mesaj, servisKodu, hedefPersonelKodu, durum, olusturmaTarihi}]}
  /app/bildirimler/gelen_degisim_talepleri.php {personel_nys_kodu}
      -> {status, data:[{id, talepEdenAdSoyad, talepEdilenTarih, talepEdilenSaatSayisi, talepEdilenSaatAraligi,
          hedefTarih, hedefSaatSayisi, hedefSaatAraligi, notIcerigi, durum, olusturmaTarihi}]}
  /app/bildirimler/gelen_devirler.php {personel_nys_kodu}
      -> {status, data:[{id, servisKodu, devredenPersonelKodu, devredenAdSoyad, hedefPersonelKodu, devredilenTarih,
          devredilenVardiyaId, devredilenSaatSayisi, devredilenSaatAraligi, notIcerigi, durum, olusturmaTarihi}]}
  /app/bildirimler/bildirim_okundu.php {bildirim_id}            -> {status, message}
  /app/bildirimler/devir_islem.php {devir_id, islem}            -> {status, message}  islem 1 accept, else refuse
  /app/bildirimler/talep_islem.php {talep_id, islem}            -> {status, message}  (no PHP original is known;
                                                                   the app's swap accept/refuse needs it)
  /app/bildirimler/fcm_token_kaydet.php {personel_nys_kodu, fcm_token, platform, cihaz_adi} -> {status, message}
  /app/bildirimler/fcm_token_pasif.php {fcm_token}              -> {status, message}

Records: VERI["bildirimler"] service notifications {"id", "servis_nys_kodu", "hedef_personel_kodu" (null: the
whole service), "baslik", "mesaj", "durum": 0 unread | 1 read, "olusturma_tarihi"}; swaps in VERI["talepler"]
and handovers in VERI["devirler"] as the Team module writes them (the lists show the pending ones aimed at the
person; the colleague's decision sets durum "personel_onayladi" or "reddedildi" and moves no shift: the manager's
approval is not part of the app); VERI["fcm_tokenlar"] {"personel_nys_kodu", "fcm_token", "platform", "cihaz_adi",
"aktif", "tarih"}.
"""
from cekirdek import VERI, hata, personel_bul, rota, simdi, tam_sayi, vardiya_bul


def _ad(id_):
    p = personel_bul(id_)
    return f"{p['ad']} {p['soyad']}" if p else None


def _yeniden_eskiye(satirlar):
    return sorted(satirlar, key=lambda s: (s["olusturmaTarihi"], s["id"]), reverse=True)


@rota("/app/bildirimler/servis_bildirimleri.php", "POST")
def servis_bildirimleri(istek):
    kod, servis = istek.al("personel_nys_kodu"), istek.al("servis_nys_kodu")
    if personel_bul(kod=kod) is None:
        return hata("Personel bulunamadı.")
    return {"status": "success", "data": _yeniden_eskiye(
        {"id": b["id"], "baslik": b["baslik"], "mesaj": b["mesaj"], "servisKodu": b["servis_nys_kodu"],
         "hedefPersonelKodu": b.get("hedef_personel_kodu"), "durum": b.get("durum", 0),
         "olusturmaTarihi": b["olusturma_tarihi"]}
        for b in VERI.get("bildirimler", [])
        if b["servis_nys_kodu"] == servis and b.get("hedef_personel_kodu") in (None, "", kod))}


@rota("/app/bildirimler/gelen_degisim_talepleri.php", "POST")
def gelen_degisim_talepleri(istek):
    kisi = personel_bul(kod=istek.al("personel_nys_kodu"))
    if kisi is None:
        return hata("Personel bulunamadı.")
    satirlar = []
    for t in VERI.get("talepler", []):
        if t.get("tur") == "nobet_degisim" and t.get("hedef_personel_id") == kisi["id"] and t["durum"] == "beklemede":
            benim, onun = vardiya_bul(t["talep_edilen_vardiya_id"]) or {}, vardiya_bul(t["hedef_vardiya_id"]) or {}
            satirlar.append({
                "id": t["id"], "talepEdenAdSoyad": _ad(t["talep_eden_id"]),
                "talepEdilenTarih": t["talep_edilen_tarih"], "talepEdilenSaatSayisi": benim.get("saat_sayisi"),
                "talepEdilenSaatAraligi": benim.get("saat_araligi"), "hedefTarih": t["hedef_tarih"],
                "hedefSaatSayisi": onun.get("saat_sayisi"), "hedefSaatAraligi": onun.get("saat_araligi"),
                "notIcerigi": t.get("aciklama") or None, "durum": 0, "olusturmaTarihi": t["tarih"]})
    return {"status": "success", "data": _yeniden_eskiye(satirlar)}


@rota("/app/bildirimler/gelen_devirler.php", "POST")
def gelen_devirler(istek):
    kisi = personel_bul(kod=istek.al("personel_nys_kodu"))
    if kisi is None:
        return hata("Personel bulunamadı.")
    satirlar = []
    for d in VERI.get("devirler", []):
        if d.get("devralan_id") == kisi["id"] and d["durum"] == "beklemede":
            devreden, vardiya = personel_bul(d["devreden_id"]) or {}, vardiya_bul(d["devredilen_vardiya_id"]) or {}
            satirlar.append({
                "id": d["id"], "servisKodu": d["servis_nys_kodu"],
                "devredenPersonelKodu": devreden.get("personel_nys_kodu", ""), "devredenAdSoyad": _ad(d["devreden_id"]),
                "hedefPersonelKodu": kisi["personel_nys_kodu"], "devredilenTarih": d["devredilen_tarih"],
                "devredilenVardiyaId": d["devredilen_vardiya_id"], "devredilenSaatSayisi": vardiya.get("saat_sayisi"),
                "devredilenSaatAraligi": vardiya.get("saat_araligi"), "notIcerigi": d.get("aciklama") or None,
                "durum": 0, "olusturmaTarihi": d["tarih"]})
    return {"status": "success", "data": _yeniden_eskiye(satirlar)}


@rota("/app/bildirimler/bildirim_okundu.php", "POST")
def bildirim_okundu(istek):
    bildirim_id = tam_sayi(istek.al("bildirim_id", None))
    for b in VERI.get("bildirimler", []):
        if b["id"] == bildirim_id:
            b["durum"] = 1
            return {"status": "success", "message": "Bildirim okundu olarak işaretlendi."}
    return hata("Bildirim bulunamadı.")


def _karar(kayit, islem):
    kayit["durum"] = "personel_onayladi" if islem == 1 else "reddedildi"
    kayit["islem_tarihi"] = simdi()


@rota("/app/bildirimler/devir_islem.php", "POST")
def devir_islem(istek):
    devir_id, islem = tam_sayi(istek.al("devir_id", None)), tam_sayi(istek.al("islem", None))
    devir = next((d for d in VERI.get("devirler", []) if d["id"] == devir_id), None)
    if devir is None or devir["durum"] != "beklemede":
        return hata("Bu devir talebi artık geçerli değil.")
    _karar(devir, islem)
    return {"status": "success", "message": "Devir onaylandı." if islem == 1 else "Devir reddedildi."}


@rota("/app/bildirimler/talep_islem.php", "POST")
def talep_islem(istek):
    talep_id, islem = tam_sayi(istek.al("talep_id", None)), tam_sayi(istek.al("islem", None))
    talep = next((t for t in VERI.get("talepler", [])
                  if t["id"] == talep_id and t.get("tur") == "nobet_degisim"), None)
    if talep is None or talep["durum"] != "beklemede":
        return hata("Bu değişim talebi artık geçerli değil.")
    _karar(talep, islem)
    return {"status": "success", "message": "Talep onaylandı." if islem == 1 else "Talep reddedildi."}


@rota("/app/bildirimler/fcm_token_kaydet.php", "POST")
def fcm_token_kaydet(istek):
    kod, token = istek.al("personel_nys_kodu"), istek.al("fcm_token")
    if personel_bul(kod=kod) is None or not token:
        return hata("Eksik bilgi.")
    tokenlar = VERI.setdefault("fcm_tokenlar", [])
    kayit = next((t for t in tokenlar if t["fcm_token"] == token), None)
    if kayit is None:
        kayit = {"fcm_token": token}
        tokenlar.append(kayit)
    kayit.update({"personel_nys_kodu": kod, "platform": istek.al("platform"), "cihaz_adi": istek.al("cihaz_adi"),
                  "aktif": 1, "tarih": simdi()})
    return {"status": "success", "message": "Token kaydedildi."}


@rota("/app/bildirimler/fcm_token_pasif.php", "POST")
def fcm_token_pasif(istek):
    token = istek.al("fcm_token")
    kayitlar = [t for t in VERI.get("fcm_tokenlar", []) if t["fcm_token"] == token]
    if not kayitlar:
        return hata("Token bulunamadı.")
    for t in kayitlar:
        t["aktif"] = 0
    return {"status": "success", "message": "Token pasif yapıldı."}
