"""Profile endpoints (Profile/): replaces the backend's
POST /app/profil/profil_getir.php, /app/profil/profil_guncelle.php, /app/profil/sifre_degistir.php
and /app/profil/servisden_ayril.php. Profiles and passwords live in VERI["personeller"].
"""
from cekirdek import VERI, hata, personel_bul, rota


@rota("/app/profil/profil_getir.php")
def profil_getir(istek):
    p = personel_bul(istek.al("personel_id", None))
    if p is None:
        return hata("Personel bulunamadı.")
    servis = next((s for s in VERI.get("servisler", [])
                   if s.get("servis_nys_kodu") == p.get("servis_nys_kodu")), {})
    alanlar = ("ad", "soyad", "e_posta", "telefon", "unvan", "cinsiyet", "servis_nys_kodu", "personel_nys_kodu")
    data = {k: p.get(k, "") for k in alanlar}
    data.update(hastane_adi=servis.get("hastane", ""), servis_adi=servis.get("ad", ""))
    return {"status": "success", "data": data}


@rota("/app/profil/profil_guncelle.php", "POST")
def profil_guncelle(istek):
    p = personel_bul(istek.al("personel_id", None))
    if p is None:
        return hata("Personel bulunamadı.")
    ad, soyad = str(istek.al("ad")).strip(), str(istek.al("soyad")).strip()
    if not ad:
        return hata("Ad boş olamaz.")
    p.update(ad=ad, soyad=soyad, cinsiyet=str(istek.al("cinsiyet", p.get("cinsiyet", ""))),
             telefon=str(istek.al("telefon")).strip())
    return {"status": "success", "message": "Profil güncellendi."}


@rota("/app/profil/sifre_degistir.php", "POST")
def sifre_degistir(istek):
    p = personel_bul(istek.al("personel_id", None))
    if p is None:
        return hata("Personel bulunamadı.")
    yeni = str(istek.al("yeni_sifre"))
    if istek.al("mevcut_sifre") != p.get("sifre"):
        return hata("Mevcut şifreniz hatalı.")
    if yeni != istek.al("yeni_sifre_tekrar"):
        return hata("Yeni şifreler eşleşmiyor.")
    p["sifre"] = yeni
    return {"status": "success", "message": "Şifreniz değiştirildi."}


@rota("/app/profil/servisden_ayril.php", "POST")
def servisden_ayril(istek):
    """The person goes back to the no-service state (durum 2, no service code), like person 4."""
    p = personel_bul(istek.al("personel_id", None))
    if p is None or istek.al("sifre") != p.get("sifre"):
        return hata("Şifre hatalı.")
    p.update(durum=2, servis_nys_kodu="")
    return {"status": "success", "message": "Servisten ayrıldınız."}
