"""Auth endpoints: log in, forgot password, register, status screen.

Replaces the backend endpoints
  POST /app/auth/giris.php                            {e_posta, sifre} -> login reply (LoginResult)
  POST /gmail/personel_sifre_sifirlama_kod_gonder.php {e_posta} -> mails a reset code (cookie session)
  POST /app/auth/sifre_unuttum.php                    {islem: kod_dogrula | sifre_guncelle, ...}
  POST /app/auth/riza_metni.php                       -> current consent text
  POST /gmail/personel_kayit_kod_gonder.php           registration data -> mails a verification code
  POST /app/auth/kayit_ol.php                         registration data + code + consent -> new account
  GET  /app/auth/durum_kontrol.php?personel_id=       -> {status, durum, servis_nys_kodu}
  POST /app/auth/servis_talebi.php                    {personel_id, servis_nys_kodu} -> records a join request
Durum: 1 active in a service, 0 join request waiting for approval, 2 in no service.
"""
import datetime
import secrets

from cekirdek import VERI, eposta_gonder, hak_dus, hata, personel_bul, rota, yeni_id

KOD_HAKKI = 3


def _basari(mesaj, **ek):
    return {"status": "success", "success": True, "message": mesaj, **ek}


def _metin(istek, ad):
    return str(istek.al(ad) or "").strip()


def _personel_eposta(eposta):
    eposta = eposta.strip().casefold()
    return next((p for p in VERI.get("personeller", []) if p.get("e_posta", "").casefold() == eposta), None)


def _servis(kod):
    return next((s for s in VERI.get("servisler", []) if s["servis_nys_kodu"] == kod), None)


def _kod_uret():
    return f"{secrets.randbelow(10 ** 6):06d}"


def _bekleyen_talep(personel_id):
    return next((t for t in reversed(VERI.get("servis_talepleri", []))
                 if t["personel_id"] == personel_id and t["durum"] == "beklemede"), None)


def _talep_kaydet(personel, servis_kodu):
    """A new join request replaces the person's earlier waiting one; the person waits (durum 0)."""
    for t in VERI.setdefault("servis_talepleri", []):
        if t["personel_id"] == personel["id"] and t["durum"] == "beklemede":
            t["durum"] = "iptal"
    VERI["servis_talepleri"].append({
        "id": yeni_id("servis_talepleri"), "personel_id": personel["id"], "servis_nys_kodu": servis_kodu,
        "durum": "beklemede", "tarih": datetime.datetime.now().isoformat(timespec="seconds")})
    personel["durum"] = 0


@rota("/app/auth/giris.php", "POST")
def giris(istek):
    eposta, sifre = _metin(istek, "e_posta"), str(istek.al("sifre") or "")
    if not eposta or not sifre:
        return hata("E-posta ve şifre zorunludur.")
    p = _personel_eposta(eposta)
    if p is None or p.get("sifre") != sifre:
        return hata("E-posta adresi veya şifre hatalı.")
    return _basari("Giriş başarılı.", personel_id=p["id"], durum=p.get("durum", 0),
                   ad_soyad=f"{p.get('ad', '')} {p.get('soyad', '')}".strip(),
                   personel_nys_kodu=p.get("personel_nys_kodu", ""), servis_nys_kodu=p.get("servis_nys_kodu", ""),
                   e_posta=p.get("e_posta", ""), telefon=p.get("telefon", ""))


@rota("/gmail/personel_sifre_sifirlama_kod_gonder.php", "POST")
def sifre_kodu_gonder(istek):
    eposta = _metin(istek, "e_posta")
    p = _personel_eposta(eposta) if eposta else None
    if p is None:
        return hata("Bu e-posta adresiyle kayıtlı bir hesap bulunamadı.")
    kod = _kod_uret()
    istek.oturum["sifre_sifirlama"] = {"personel_id": p["id"], "kod": kod, "hak": KOD_HAKKI, "dogrulandi": False}
    eposta_gonder(p["e_posta"], "NYS şifre sıfırlama kodu", f"Şifre sıfırlama kodunuz: {kod}")
    return _basari("Doğrulama kodu e-posta adresinize gönderildi.")


@rota("/app/auth/sifre_unuttum.php", "POST")
def sifre_unuttum(istek):
    oturum = istek.oturum
    bekleyen = oturum.get("sifre_sifirlama")
    if bekleyen is None:
        return hata("Doğrulama oturumu bulunamadı. Lütfen yeniden kod isteyin.")
    islem = istek.al("islem")
    if islem == "kod_dogrula":
        if _metin(istek, "dogrulama_kodu") == bekleyen["kod"]:
            bekleyen["dogrulandi"] = True
            return _basari("Kod doğrulandı.")
        if not hak_dus(oturum, "sifre_sifirlama"):
            return hata("Deneme hakkınız bitti. Lütfen yeniden kod isteyin.")
        return hata("Hatalı doğrulama kodu.")
    if islem == "sifre_guncelle":
        if not bekleyen["dogrulandi"]:
            return hata("Önce doğrulama kodunu onaylayın.")
        yeni, tekrar = str(istek.al("yeni_sifre") or ""), str(istek.al("yeni_sifre_tekrar") or "")
        if not yeni:
            return hata("Yeni şifre boş olamaz.")
        if yeni != tekrar:
            return hata("Şifreler eşleşmiyor.")
        p = personel_bul(bekleyen["personel_id"])
        if p is None:
            return hata("Hesap bulunamadı.")
        p["sifre"] = yeni
        oturum.pop("sifre_sifirlama")
        return _basari("Şifreniz başarıyla değiştirildi.")
    return hata("Geçersiz işlem.")


@rota("/app/auth/riza_metni.php", "POST")
def riza_metni(istek):
    metinler = VERI.get("riza_metinleri", [])
    if not metinler:
        return hata("Yayında bir rıza metni yok.")
    m = max(metinler, key=lambda x: x["id"])
    return _basari("", data={k: m[k] for k in ("id", "baslik", "icerik", "versiyon")})


def _kayit_bilgileri(istek):
    """Checks the registration fields; returns (fields, error message)."""
    b = {k: _metin(istek, k) for k in ("ad", "soyad", "e_posta", "telefon", "cinsiyet", "unvan", "servis_kodu")}
    b["sifre"] = str(istek.al("sifre") or "")
    if not all(b[k] for k in ("ad", "soyad", "e_posta", "telefon", "sifre")):
        return b, "Lütfen ad, soyad, e-posta, telefon ve şifre alanlarını doldurun."
    if _personel_eposta(b["e_posta"]) is not None:
        return b, "Bu e-posta adresiyle kayıtlı bir hesap zaten var."
    if b["servis_kodu"] and _servis(b["servis_kodu"]) is None:
        return b, "Girilen servis kodu bulunamadı."
    return b, None


@rota("/gmail/personel_kayit_kod_gonder.php", "POST")
def kayit_kodu_gonder(istek):
    b, sorun = _kayit_bilgileri(istek)
    if sorun:
        return hata(sorun)
    kod = _kod_uret()
    istek.oturum["kayit"] = {"e_posta": b["e_posta"].casefold(), "kod": kod, "hak": KOD_HAKKI}
    eposta_gonder(b["e_posta"], "NYS kayıt doğrulama kodu", f"Kayıt doğrulama kodunuz: {kod}")
    return _basari("Doğrulama kodu e-posta adresinize gönderildi.")


@rota("/app/auth/kayit_ol.php", "POST")
def kayit_ol(istek):
    oturum = istek.oturum
    bekleyen = oturum.get("kayit")
    b, sorun = _kayit_bilgileri(istek)
    if bekleyen is None or bekleyen["e_posta"] != b["e_posta"].casefold():
        return hata("Doğrulama kodu bulunamadı. Lütfen yeni bir kod isteyin.")
    if _metin(istek, "dogrulama_kodu") != bekleyen["kod"]:
        hak_dus(oturum, "kayit")
        return hata("Doğrulama kodu hatalı.")
    if sorun:
        return hata(sorun)
    riza = next((m for m in VERI.get("riza_metinleri", []) if str(m["id"]) == str(istek.al("riza_metni"))), None)
    if istek.al("riza_metni_kabul") is not True or riza is None:
        return hata("Kayıt için rıza metnini onaylamanız gerekiyor.")
    pid = yeni_id("personeller")
    p = {"id": pid, "personel_nys_kodu": f"P{1000 + pid}", "ad": b["ad"], "soyad": b["soyad"],
         "unvan": b["unvan"], "cinsiyet": b["cinsiyet"], "e_posta": b["e_posta"], "telefon": b["telefon"],
         "sifre": b["sifre"], "durum": 2, "servis_nys_kodu": "",
         "riza_metni_id": riza["id"], "riza_metni_versiyon": str(istek.al("riza_metni_versiyon") or riza["versiyon"])}
    VERI["personeller"].append(p)
    if b["servis_kodu"]:
        _talep_kaydet(p, b["servis_kodu"])
    oturum.pop("kayit")
    return _basari("Kaydınız oluşturuldu. E-posta adresiniz ve şifrenizle giriş yapabilirsiniz.")


@rota("/app/auth/durum_kontrol.php", "GET")
def durum_kontrol(istek):
    p = personel_bul(istek.al("personel_id"))
    if p is None:
        return hata("Personel bulunamadı.")
    talep = _bekleyen_talep(p["id"])
    servis = p.get("servis_nys_kodu") or (talep["servis_nys_kodu"] if talep else "")
    return _basari("", durum=p.get("durum", 0), servis_nys_kodu=servis)


@rota("/app/auth/servis_talebi.php", "POST")
def servis_talebi(istek):
    p = personel_bul(istek.al("personel_id"))
    kod = _metin(istek, "servis_nys_kodu")
    if p is None:
        return hata("Personel bulunamadı.")
    if p.get("durum") == 1:
        return hata("Zaten bir servise kayıtlısınız.")
    if not kod:
        return hata("Lütfen servis kodunu girin.")
    servis = _servis(kod)
    if servis is None:
        return hata("Servis kodu bulunamadı.")
    _talep_kaydet(p, kod)
    return _basari(f"{servis['ad']} için katılım talebiniz iletildi. Onaylandığında ana ekrana geçebileceksiniz.")
