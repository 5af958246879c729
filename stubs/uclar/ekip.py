"""Replaces the team, shift-swap and shift-handover endpoints (Team screen, Talep sheets):
GET  /app/ekip/ekip.php?servis_kodu=&personel_id=            -> {status, personeller:[{id, personel_nys_kodu, ad, soyad, unvan}]}
GET  /app/ekip/ekip_detay.php?servis_kodu=&giris_personel_id=&hedef_personel_id=&yil=&ay=
                                                             -> {status, durum, ortak_nobet_sayisi, en_yakin_tarih, cep_telefonu}
     (cep_telefonu is null unless the colleague's setting cep_telefonu_ekip_gorsun is on)
POST /app/nobetleri_cek.php {servis_nys_kodu, personel_nys_kodu, personel_id?}
                                                             -> {status, data:[{tarih, vardiya_id, saat_araligi, saat_sayisi, css_class, vardiya_tipi}]}
POST /app/talep/talep_ekle.php {servis_kodu, talep_eden_personel_kodu, hedef_personel_kodu, talep_edilen_tarih,
     talep_edilen_vardiya_id, hedef_tarih, hedef_vardiya_id, not_icerigi}                  -> {status, message}
POST /app/ekip/personel_deviryap.php {servis_nys_kodu, devreden_personel_kodu, hedef_personel_kodu, cizelge_nys_kodu,
     devredilen_tarih, devredilen_vardiya_id, not_icerigi, devreden_personel_id?, hedef_personel_id?} -> {status, message}

Records stored here and read by other modules (Taleplerim, Gelen Talepler, notifications); field names are fixed:
VERI["talepler"] (shift swap requests):
  {"id": int, "tur": "nobet_degisim", "servis_nys_kodu": str,
   "talep_eden_id": int (personeller id of the requester), "hedef_personel_id": int (the colleague),
   "talep_eden_nobet_id": int (nobetler id of the requester's shift), "talep_edilen_tarih": "YYYY-MM-DD",
   "talep_edilen_vardiya_id": int,
   "hedef_nobet_id": int (nobetler id of the colleague's shift), "hedef_tarih": "YYYY-MM-DD", "hedef_vardiya_id": int,
   "aciklama": str (the note), "durum": "beklemede", "tarih": "YYYY-MM-DD HH:MM:SS" (when it was made)}
VERI["devirler"] (shift handovers):
  {"id": int, "servis_nys_kodu": str, "devreden_id": int (personeller id), "devralan_id": int (personeller id),
   "nobet_id": int (nobetler id of the handed-over shift), "devredilen_tarih": "YYYY-MM-DD",
   "devredilen_vardiya_id": int, "tarih": "YYYY-MM-DD HH:MM:SS" (when it was made), "aciklama": str,
   "durum": "beklemede"}
"""
import datetime

from cekirdek import VERI, hata, personel_bul, rota, simdi, tam_sayi, vardiya_bul, yeni_id
from uclar.home import ayar


def _ad(p):
    return "%s %s" % (p["ad"], p["soyad"])


def _nobet(pid, tarih, vid=None):
    for n in VERI.get("nobetler", []):
        if n["personel_id"] == pid and n["tarih"] == tarih and (vid is None or n["vardiya_id"] == vid):
            return n
    return None


def _calisir(n):
    """A shift that is work (leave days are not)."""
    v = vardiya_bul(n["vardiya_id"])
    return v is not None and v["vardiya_tipi"] != "izin"


@rota("/app/ekip/ekip.php", "GET")
def ekip(istek):
    servis, kendisi = istek.al("servis_kodu"), tam_sayi(istek.al("personel_id"))
    return {"status": "success", "personeller": [
        {k: p[k] for k in ("id", "personel_nys_kodu", "ad", "soyad", "unvan")}
        for p in VERI.get("personeller", [])
        if p["servis_nys_kodu"] == servis and p["durum"] == 1 and p["id"] != kendisi]}


@rota("/app/ekip/ekip_detay.php", "GET")
def ekip_detay(istek):
    servis = istek.al("servis_kodu")
    ben, hedef = tam_sayi(istek.al("giris_personel_id")), personel_bul(tam_sayi(istek.al("hedef_personel_id")))
    if hedef is None or hedef["servis_nys_kodu"] != servis:
        return hata("Personel bulunamadı.")
    ay = "%04d-%02d" % (tam_sayi(istek.al("yil")) or 0, tam_sayi(istek.al("ay")) or 0)
    cizelge = next((c for c in VERI.get("cizelgeler", [])
                    if c["servis_nys_kodu"] == servis and c["ay"].startswith(ay)), None)
    benim = {(n["tarih"], n["vardiya_id"]) for n in VERI.get("nobetler", []) if n["personel_id"] == ben and _calisir(n)}
    ortak = sorted(n["tarih"] for n in VERI.get("nobetler", [])
                   if n["personel_id"] == hedef["id"] and (n["tarih"], n["vardiya_id"]) in benim)
    bugun = datetime.date.today().isoformat()
    telefon_gorunur = ayar(hedef["personel_nys_kodu"], "cep_telefonu_ekip_gorsun") == 1
    return {"status": "success",
            "durum": cizelge["durum"] if cizelge else "taslak",
            "ortak_nobet_sayisi": len([t for t in ortak if t.startswith(ay)]),
            "en_yakin_tarih": next((t for t in ortak if t >= bugun), None),
            "cep_telefonu": (hedef.get("telefon") or None) if telefon_gorunur else None}


@rota("/app/nobetleri_cek.php", "POST")
def nobetleri_cek(istek):
    """The person's coming shifts (today on, leave days left out), by date."""
    p = personel_bul(tam_sayi(istek.al("personel_id", None)), istek.al("personel_nys_kodu"))
    if p is None or p["servis_nys_kodu"] != istek.al("servis_nys_kodu"):
        return {"status": "error", "message": "Personel bulunamadı.", "data": []}
    bugun = datetime.date.today().isoformat()
    veri = []
    for n in sorted(VERI.get("nobetler", []), key=lambda n: n["tarih"]):
        if n["personel_id"] == p["id"] and n["tarih"] >= bugun and _calisir(n):
            v = vardiya_bul(n["vardiya_id"])
            veri.append({"tarih": n["tarih"], "vardiya_id": v["id"], "saat_araligi": v["saat_araligi"],
                         "saat_sayisi": v["saat_sayisi"], "css_class": v["css_class"], "vardiya_tipi": v["vardiya_tipi"]})
    return {"status": "success", "data": veri}


@rota("/app/talep/talep_ekle.php", "POST")
def talep_ekle(istek):
    servis = istek.al("servis_kodu")
    ben = personel_bul(kod=istek.al("talep_eden_personel_kodu"))
    hedef = personel_bul(kod=istek.al("hedef_personel_kodu"))
    if ben is None or hedef is None or servis != ben["servis_nys_kodu"] or servis != hedef["servis_nys_kodu"]:
        return hata("Personel bulunamadı.")
    if ben["id"] == hedef["id"]:
        return hata("Kendinize talep gönderemezsiniz.")
    benim = _nobet(ben["id"], istek.al("talep_edilen_tarih"), tam_sayi(istek.al("talep_edilen_vardiya_id")))
    onun = _nobet(hedef["id"], istek.al("hedef_tarih"), tam_sayi(istek.al("hedef_vardiya_id")))
    if benim is None:
        return hata("Seçtiğiniz nöbet bulunamadı.")
    if onun is None:
        return hata("%s için seçilen nöbet bulunamadı." % _ad(hedef))
    VERI.setdefault("talepler", []).append({
        "id": yeni_id("talepler"), "tur": "nobet_degisim", "servis_nys_kodu": servis,
        "talep_eden_id": ben["id"], "hedef_personel_id": hedef["id"],
        "talep_eden_nobet_id": benim["id"], "talep_edilen_tarih": benim["tarih"], "talep_edilen_vardiya_id": benim["vardiya_id"],
        "hedef_nobet_id": onun["id"], "hedef_tarih": onun["tarih"], "hedef_vardiya_id": onun["vardiya_id"],
        "aciklama": istek.al("not_icerigi"), "durum": "beklemede", "tarih": simdi()})
    return {"status": "success", "message": "Nöbet değişim talebiniz %s adlı personele iletildi." % _ad(hedef)}


@rota("/app/ekip/personel_deviryap.php", "POST")
def personel_deviryap(istek):
    servis = istek.al("servis_nys_kodu")
    ben = personel_bul(tam_sayi(istek.al("devreden_personel_id", None)), istek.al("devreden_personel_kodu"))
    hedef = personel_bul(tam_sayi(istek.al("hedef_personel_id", None)), istek.al("hedef_personel_kodu"))
    if ben is None or hedef is None or servis != ben["servis_nys_kodu"] or servis != hedef["servis_nys_kodu"]:
        return hata("Personel bulunamadı.")
    if ben["id"] == hedef["id"]:
        return hata("Nöbet kendinize devredilemez.")
    tarih = istek.al("devredilen_tarih")
    nobet = _nobet(ben["id"], tarih, tam_sayi(istek.al("devredilen_vardiya_id")))
    if nobet is None:
        return hata("Devredilecek nöbet bulunamadı.")
    if _nobet(hedef["id"], tarih) is not None:
        return hata("%s bu tarihte zaten nöbetli." % _ad(hedef))
    VERI.setdefault("devirler", []).append({
        "id": yeni_id("devirler"), "servis_nys_kodu": servis, "devreden_id": ben["id"], "devralan_id": hedef["id"],
        "nobet_id": nobet["id"], "devredilen_tarih": nobet["tarih"], "devredilen_vardiya_id": nobet["vardiya_id"],
        "tarih": simdi(), "aciklama": istek.al("not_icerigi"), "durum": "beklemede"})
    return {"status": "success", "message": "Devir talebiniz %s adlı personele gönderildi." % _ad(hedef)}
