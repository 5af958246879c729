"""Requests and reports (Talep ve Bildirimler, Taleplerim, Gelen Talepler, Raporlarım).

Replaces these backend endpoints:
  POST /app/talep/servis_personellerini_cek.php  colleagues of a service, the asker left out
  GET  /api/servis/{servis}/personeller           colleagues of a service (handover list)
  GET  /app/talep/izin_talep.php                  schedules open for leave, and the leave types
  POST /app/talep/izin_talep.php                  stores a leave request
  GET  /app/talep/cizelge_kurallarini_cek.php     a service's schedule rules
  POST /app/talep/bosluk_talep_kaydet.php         stores a gap (day off) request
  GET  /app/talep/rapor_bildir.php                schedules a sick-leave report can name
  POST /app/talep/rapor_bildir.php                stores a sick-leave report
  POST /app/talep/taleplerim.php                  the asker's requests of every kind
  POST /app/talep/talep_sil.php                   deletes one of the asker's requests (no PHP
                                                  original is known; the app's delete needs it)
  GET  /api/talepler/gelen                        requests aimed at the person in X-User-Id
  POST /app/raporlarim/raporlarim.php             the asker's sick-leave reports

Records (all in VERI):
  talepler: every request. Swaps are written by the Team module (uclar/ekip.py): {"id",
    "tur": "nobet_degisim", "servis_nys_kodu", "talep_eden_id", "hedef_personel_id",
    "talep_eden_nobet_id", "talep_edilen_tarih", "talep_edilen_vardiya_id", "hedef_nobet_id",
    "hedef_tarih", "hedef_vardiya_id", "aciklama", "durum", "tarih"}. This module writes
    {"id", "tur": "izin" | "bosluk" | "rapor", "talep_eden_id", "servis_nys_kodu",
    "cizelge_nys_kodu", "tarihler": ["YYYY-MM-DD", ...], "izin_turu_id" (izin, rapor: an id of
    izin_turleri), "yukleme_durumu" (rapor), "aciklama", "durum": "beklemede",
    "tarih": "YYYY-MM-DD HH:MM:SS" (created)}.
  devirler: handovers, written by the Team module: {"id", "servis_nys_kodu", "devreden_id",
    "devralan_id", "nobet_id", "devredilen_tarih", "devredilen_vardiya_id", "tarih", "aciklama",
    "durum"}.
  raporlar: one per sick-leave report sent: {"id", "talep_id" (its talepler record, which holds
    the state), "personel_id", "tarihler", "yukleme_durumu": 0 | 1, "tarih"}.
  izin_turleri (starting data): leave types [{"id", "tip", "etiket", "saat_araligi"}]; the app
    sends vardiya_id 7 for a report.
  cizelge_kurallari (starting data): [{"servis_nys_kodu", "bosluk_gun_siniri", "kurallar"}].

durum is stored as text or as the app's number. The app's numbers: leave, gap and report 0
waiting, 1 approved, -1 refused; swap and handover 0 waiting for the colleague, 1 colleague
approved, 2 approved, -1 colleague refused, -2 manager refused. A schedule's code is
"CZ" + its id; it is open for gap requests ("talep") while talep_acik is true.
In Taleplerim and Gelen Talepler a handover's id is the negative of its devirler id, so it never
meets a talepler id; talep_sil.php reads it back the same way. Reports are listed in Raporlarım, not in Taleplerim.
"""
import json

from cekirdek import VERI, hata, personel_bul, rota, simdi, vardiya_bul, yeni_id

AYLAR = ["Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül",
         "Ekim", "Kasım", "Aralık"]
TEK_ADIM = ("izin", "bosluk", "rapor")
DURUMLAR = {"beklemede": 0, "personel_onayladi": 1, "onaylandi": 2, "reddedildi": -1,
            "sorumlu_reddetti": -2}
TEK_ADIM_DURUMLAR = {"beklemede": 0, "onaylandi": 1, "reddedildi": -1}


def _ad_soyad(id_):
    p = personel_bul(id_)
    return f"{p['ad']} {p['soyad']}" if p else None


def _servis_personelleri(servis):
    return [p for p in VERI.get("personeller", []) if p.get("servis_nys_kodu") == servis and p.get("durum") == 1]


def _durum_kodu(kayit, tur):
    durum = kayit.get("durum", "beklemede")
    if isinstance(durum, int):
        return durum
    return (TEK_ADIM_DURUMLAR if tur in TEK_ADIM else DURUMLAR).get(durum, 0)


def _cizelge_kodu(c):
    return c.get("cizelge_nys_kodu") or f"CZ{c['id']}"


def _cizelge_json(c):
    yil, ay = int(c["ay"][:4]), int(c["ay"][5:7])
    return {"id": c["id"], "cizelge_nys_kodu": _cizelge_kodu(c), "servis_nys_kodu": c["servis_nys_kodu"],
            "tarih_etiket": f"{AYLAR[ay - 1]} {yil}", "yil": yil, "ay": ay,
            "durum": "talep" if c.get("talep_acik") else c.get("durum", "")}


def _cizelge(servis, kod):
    for c in VERI.get("cizelgeler", []):
        if c["servis_nys_kodu"] == servis and _cizelge_kodu(c) == kod:
            return c
    return None


# --- colleague lists ---

@rota("/app/talep/servis_personellerini_cek.php", "POST")
def servis_personellerini_cek(istek):
    haric = istek.al("haric_personel_nys")
    servis = istek.al("servis_kodu")
    return {"status": "success", "data": [
        {"id": p["id"], "servis_kodu": servis, "personel_id": p["id"],
         "personel_nys_kodu": p["personel_nys_kodu"], "ad_soyad": f"{p['ad']} {p['soyad']}"}
        for p in _servis_personelleri(servis) if p["personel_nys_kodu"] != haric]}


@rota("/api/servis/{servis}/personeller", "GET")
def servis_personelleri_api(istek):
    servis = istek.parcalar["servis"]
    return [{"id": p["id"], "servisKodu": servis, "personelId": p["id"],
             "personelNysKodu": p["personel_nys_kodu"], "adSoyad": f"{p['ad']} {p['soyad']}"}
            for p in _servis_personelleri(servis)]


# --- leave, gap and report requests ---

def _gunleri_denetle(tarihler):
    """Refusal text when no day is given, else None."""
    if not isinstance(tarihler, list) or not tarihler:
        return "Lütfen en az bir gün seçin."
    return None


def _talep_ekle(tur, personel, cizelge, tarihler, aciklama, **ek):
    kayit = {"id": yeni_id("talepler"), "tur": tur, "talep_eden_id": personel["id"],
             "servis_nys_kodu": cizelge["servis_nys_kodu"], "cizelge_nys_kodu": _cizelge_kodu(cizelge),
             "tarihler": sorted(set(tarihler)), **ek, "aciklama": aciklama, "durum": "beklemede",
             "tarih": simdi()}
    VERI.setdefault("talepler", []).append(kayit)
    return kayit


def _alinmis_gunler(personel_id, turler):
    """Days the person already asked for with these kinds, refused requests left out."""
    return {t for k in VERI.get("talepler", []) if k.get("talep_eden_id") == personel_id
            and k.get("tur") in turler and _durum_kodu(k, k.get("tur")) >= 0 for t in k.get("tarihler", [])}


@rota("/app/talep/izin_talep.php")
def izin_talep(istek):
    if istek.yontem == "GET":
        servis = istek.al("servis_kodu")
        return {"status": "success",
                "cizelgeler": [_cizelge_json(c) for c in VERI.get("cizelgeler", [])
                               if c["servis_nys_kodu"] == servis
                               and (c.get("talep_acik") or c.get("durum") == "yayinlandi")],
                "vardiyalar": VERI.get("izin_turleri", [])}
    personel = personel_bul(istek.al("personel_id", None), istek.al("personel_nys_kodu"))
    cizelge = _cizelge(istek.al("servis_kodu"), istek.al("cizelge_nys_kodu"))
    tur = next((t for t in VERI.get("izin_turleri", []) if str(t["id"]) == str(istek.al("vardiya_id"))), None)
    if not personel or not cizelge:
        return hata("Personel veya çizelge bulunamadı.")
    if not tur or tur["tip"] != "izin":
        return hata("Geçerli bir izin türü seçin.")
    tarihler = istek.al("tarihler", [])
    sorun = _gunleri_denetle(tarihler)
    if sorun:
        return hata(sorun)
    if set(tarihler) & _alinmis_gunler(personel["id"], ("izin",)):
        return hata("Seçtiğiniz günlerin bazıları için zaten izin talebiniz var.")
    _talep_ekle("izin", personel, cizelge, tarihler, istek.al("not_icerigi"), izin_turu_id=tur["id"])
    return {"status": "success", "message": "İzin talebiniz sorumluya iletildi."}


def _kurallar(servis):
    return next((k for k in VERI.get("cizelge_kurallari", []) if k["servis_nys_kodu"] == servis), {})


@rota("/app/talep/cizelge_kurallarini_cek.php", "GET")
def cizelge_kurallarini_cek(istek):
    return {"status": "success", "kurallar": _kurallar(istek.al("servis_kodu")).get("kurallar", [])}


@rota("/app/talep/bosluk_talep_kaydet.php", "POST")
def bosluk_talep_kaydet(istek):
    personel = personel_bul(kod=istek.al("talep_eden_personel_kodu"))
    cizelge = _cizelge(istek.al("servis_kodu"), istek.al("cizelge_nys_kodu"))
    if not personel or not cizelge:
        return hata("Personel veya çizelge bulunamadı.")
    if not cizelge.get("talep_acik"):
        return hata("Bu çizelge için talep toplanmıyor.")
    tarihler = istek.al("tarihler", [])
    sorun = _gunleri_denetle(tarihler)
    if sorun:
        return hata(sorun)
    sinir = _kurallar(cizelge["servis_nys_kodu"]).get("bosluk_gun_siniri")
    onceki = {t for t in _alinmis_gunler(personel["id"], ("bosluk",)) if t.startswith(cizelge["ay"][:7])}
    if sinir is not None and len(onceki | set(tarihler)) > sinir:
        return hata(f"Bu çizelge için en fazla {sinir} gün boşluk talep edebilirsiniz.")
    _talep_ekle("bosluk", personel, cizelge, tarihler, istek.al("not_icerigi"))
    return {"status": "success", "message": "Boşluk talebiniz başarıyla gönderildi."}


@rota("/app/talep/rapor_bildir.php")
def rapor_bildir(istek):
    if istek.yontem == "GET":
        servis = istek.al("servis_kodu")
        return {"status": "success", "cizelgeler": [_cizelge_json(c) for c in VERI.get("cizelgeler", [])
                                                    if c["servis_nys_kodu"] == servis]}
    personel = personel_bul(istek.al("personel_id", None), istek.al("personel_nys_kodu"))
    cizelge = _cizelge(istek.al("servis_kodu"), istek.al("cizelge_nys_kodu"))
    if not personel or not cizelge:
        return hata("Personel veya çizelge bulunamadı.")
    tarihler = istek.al("tarihler", [])
    sorun = _gunleri_denetle(tarihler)
    if sorun:
        return hata(sorun)
    if set(tarihler) & _alinmis_gunler(personel["id"], ("rapor",)):
        return hata("Seçtiğiniz günlerin bazıları için zaten rapor bildirdiniz.")
    yuklendi = 1 if str(istek.al("yukleme_durumu", 0)) == "1" else 0
    talep = _talep_ekle("rapor", personel, cizelge, tarihler, istek.al("not_icerigi"),
                        izin_turu_id=istek.al("vardiya_id", 7), yukleme_durumu=yuklendi)
    VERI.setdefault("raporlar", []).append({
        "id": yeni_id("raporlar"), "talep_id": talep["id"], "personel_id": personel["id"],
        "tarihler": talep["tarihler"], "yukleme_durumu": yuklendi, "tarih": talep["tarih"]})
    return {"status": "success", "message": "Raporunuz bildirildi."}


# --- lists ---

def _nobet(kayit, onek):
    """(date, shift) of one side of a swap or handover, e.g. talep_edilen_tarih and _vardiya_id."""
    return kayit.get(f"{onek}_tarih"), vardiya_bul(kayit.get(f"{onek}_vardiya_id")) or {}


def _satir(kayit, tur):
    """One request in the app's snake_case shape (Taleplerim); veri_turu as the app names it."""
    if tur == "devir":
        tarih, vardiya = _nobet(kayit, "devredilen")
        hedef_id, hedef_tarih, hedef_vardiya = kayit.get("devralan_id"), None, {}
    elif tur in TEK_ADIM:
        izin_turu = vardiya_bul(kayit.get("izin_turu_id"), "izin_turleri") or {}
        tarih, vardiya = json.dumps(kayit.get("tarihler", [])), {"saat_araligi": izin_turu.get("saat_araligi")}
        hedef_id, hedef_tarih, hedef_vardiya = None, None, {}
    else:
        tarih, vardiya = _nobet(kayit, "talep_edilen")
        hedef_tarih, hedef_vardiya = _nobet(kayit, "hedef")
        hedef_id = kayit.get("hedef_personel_id")
    return {"id": -kayit["id"] if tur == "devir" else kayit["id"],
            "veri_turu": "degisim" if tur == "nobet_degisim" else tur,
            "talep_eden_id": kayit.get("devreden_id", kayit.get("talep_eden_id")),
            "hedef_personel_ad_soyad": _ad_soyad(hedef_id) if hedef_id is not None else None,
            "talep_edilen_tarih": tarih, "talep_edilen_saat_sayisi": vardiya.get("saat_sayisi"),
            "talep_edilen_saat_araligi": vardiya.get("saat_araligi"),
            "hedef_tarih": hedef_tarih, "hedef_saat_sayisi": hedef_vardiya.get("saat_sayisi"),
            "hedef_saat_araligi": hedef_vardiya.get("saat_araligi"),
            "not_icerigi": kayit.get("aciklama") or None, "durum": _durum_kodu(kayit, tur),
            "olusturma_tarihi": kayit.get("olusturma_tarihi") or kayit.get("tarih") or ""}


def _tum_talepler():
    """Every request as (record, kind, row): talepler by their tur, devirler as "devir"."""
    for k in VERI.get("talepler", []):
        yield k, k.get("tur", "nobet_degisim"), _satir(k, k.get("tur", "nobet_degisim"))
    for k in VERI.get("devirler", []):
        yield k, "devir", _satir(k, "devir")


def _yeniden_eskiye(satirlar):
    return sorted(satirlar, key=lambda s: (s["olusturma_tarihi"], abs(s["id"])), reverse=True)


@rota("/app/talep/taleplerim.php", "POST")
def taleplerim(istek):
    personel = personel_bul(kod=istek.al("personel_nys_kodu"))
    if not personel:
        return hata("Personel bulunamadı.")
    return {"status": "success", "data": _yeniden_eskiye(
        s for _, tur, s in _tum_talepler() if s["talep_eden_id"] == personel["id"] and tur != "rapor")}


@rota("/app/talep/talep_sil.php", "POST")
def talep_sil(istek):
    personel = personel_bul(kod=istek.al("personel_nys_kodu"))
    talep_id = int(istek.al("talep_id", 0) or 0)
    for kayit, tur, satir in _tum_talepler():
        if satir["id"] == talep_id and personel and satir["talep_eden_id"] == personel["id"]:
            # The app offers delete while the request waits, and for swaps and handovers also
            # while only the manager is left to answer.
            if not (satir["durum"] == 0 or (satir["durum"] == 1 and tur not in TEK_ADIM)):
                return hata("Bu talep artık silinemez.")
            VERI["devirler" if tur == "devir" else "talepler"].remove(kayit)
            VERI["raporlar"] = [r for r in VERI.get("raporlar", []) if tur != "rapor" or r["talep_id"] != kayit["id"]]
            return {"status": "success", "message": "Talep silindi."}
    return hata("Talep bulunamadı.")


@rota("/api/talepler/gelen", "GET")
def gelen_talepler(istek):
    kisi = personel_bul(istek.basliklar.get("X-User-Id"))
    if not kisi:
        return {"success": False, "data": None, "message": "Kullanıcı bulunamadı.", "debugTrace": None}
    satirlar = []
    for kayit, tur, s in _tum_talepler():
        hedef = kayit.get("devralan_id") if tur == "devir" else kayit.get("hedef_personel_id")
        if tur in ("devir", "nobet_degisim") and str(hedef) == str(kisi["id"]):
            satirlar.append(s)
    return {"success": True, "message": None, "debugTrace": None, "data": [
        {"id": s["id"], "veriTuru": s["veri_turu"], "talepEdenAdSoyad": _ad_soyad(s["talep_eden_id"]),
         "talepEdilenTarih": s["talep_edilen_tarih"], "talepEdilenSaatSayisi": s["talep_edilen_saat_sayisi"],
         "talepEdilenSaatAraligi": s["talep_edilen_saat_araligi"], "hedefTarih": s["hedef_tarih"],
         "hedefSaatSayisi": s["hedef_saat_sayisi"], "hedefSaatAraligi": s["hedef_saat_araligi"],
         "notIcerigi": s["not_icerigi"], "durum": s["durum"], "olusturmaTarihi": s["olusturma_tarihi"]}
        for s in _yeniden_eskiye(satirlar)]}


@rota("/app/raporlarim/raporlarim.php", "POST")
def raporlarim(istek):
    personel = personel_bul(kod=istek.al("personel_nys_kodu"))
    if not personel:
        return hata("Personel bulunamadı.")
    talepler = {k["id"]: k for k in VERI.get("talepler", []) if k.get("tur") == "rapor"}
    metinler = {0: "Onay Bekliyor", 1: "Onaylandı", -1: "Reddedildi"}
    veri = []
    for r in sorted(VERI.get("raporlar", []), key=lambda r: (r["tarih"], r["id"]), reverse=True):
        talep = talepler.get(r["talep_id"], {})
        if r["personel_id"] == personel["id"]:
            durum = _durum_kodu(talep, "rapor")
            veri.append({"id": r["id"], "personel_ad_soyad": f"{personel['ad']} {personel['soyad']}",
                         "personel_unvan": personel.get("unvan", ""), "tarih": ", ".join(r["tarihler"]),
                         "not_icerigi": talep.get("aciklama") or None, "yukleme_durumu": r["yukleme_durumu"],
                         "durum": durum, "olusturma_tarihi": r["tarih"], "durum_metin": metinler.get(durum, "")})
    return {"status": "success", "data": veri}
