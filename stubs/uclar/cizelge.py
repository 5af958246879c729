"""Monthly schedule endpoints of the replacement backend.

Replaces:
  GET /app/cizelge/cizelge.php?servis_kodu=&yil=&ay=      -> the service's schedule of a month:
      {status, cizelge (null when none is stored), personeller, nobetler, ozetler, tatiller}
  GET /app/cizelge/cizelge_pdf.php?servis_kodu=&yil=&ay=  -> the same month as a PDF file
The schedule comes from VERI cizelgeler (one record a service and month), its rows from the
service's staff, their shifts (nobetler + vardiyalar) and the holidays (tatiller).
"""
import calendar
import datetime

from cekirdek import VERI, Yanit, hata, pdf, rota
from uclar.home import ad_soyad, izin_mi, kisinin_nobetleri

AYLAR = ["Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim",
         "Kasım", "Aralık"]
GUNLUK_MESAI = 8


def _ay_verisi(servis_kodu, yil, ay):
    onek = f"{yil:04d}-{ay:02d}-"
    kayit = next((c for c in VERI.get("cizelgeler", [])
                  if c["servis_nys_kodu"] == servis_kodu and c["ay"].startswith(onek)), None)
    personel = [p for p in VERI.get("personeller", []) if p["servis_nys_kodu"] == servis_kodu and p["durum"] == 1]
    tatiller = [t for t in VERI.get("tatiller", []) if t["tarih"].startswith(onek)]
    tatil_gunleri = {t["tarih"] for t in tatiller}
    is_gunleri = {f"{onek}{g:02d}" for g in range(1, calendar.monthrange(yil, ay)[1] + 1)
                  if calendar.weekday(yil, ay, g) < 5 and f"{onek}{g:02d}" not in tatil_gunleri}
    nobetler, ozetler = [], []
    for p in personel:
        calisilan = rapor_izin = 0
        for n, v in kisinin_nobetleri(p["id"]):
            if not n["tarih"].startswith(onek):
                continue
            nobetler.append({"personel_id": p["id"], "tarih": n["tarih"], "vardiya_id": v["id"],
                             "vardiya_tipi": v["vardiya_tipi"], "vardiya_etiket": v["etiket"],
                             "saat_araligi": v["saat_araligi"]})
            if izin_mi(v):
                rapor_izin += GUNLUK_MESAI if n["tarih"] in is_gunleri else 0
            else:
                calisilan += v["saat_sayisi"]
        gereken = GUNLUK_MESAI * len(is_gunleri)
        ozetler.append({"personel_id": p["id"], "calismasi_gereken": gereken, "rapor_izin_saatleri": rapor_izin,
                        "calisilan": calisilan, "mesai_farki": calisilan + rapor_izin - gereken})
    cizelge = None
    if kayit:
        cizelge = {"cizelge_nys_kodu": f'CZ{kayit["id"]:05d}', "servis_nys_kodu": servis_kodu,
                   "tarih_etiket": f"{AYLAR[ay - 1]} {yil}", "yil": yil, "ay": ay, "durum": kayit["durum"]}
    return {"status": "success", "cizelge": cizelge,
            "personeller": [{"id": p["id"], "personel_nys_kodu": p["personel_nys_kodu"], "ad_soyad": ad_soyad(p),
                             "unvan": p.get("unvan"), "cinsiyet": p.get("cinsiyet"),
                             "giris_tarihi": p.get("giris_tarihi")} for p in personel],
            "nobetler": nobetler, "ozetler": ozetler, "tatiller": tatiller}


def _istek_ayi(istek):
    try:
        yil, ay = int(istek.al("yil")), int(istek.al("ay"))
        if 1 <= ay <= 12:
            return yil, ay
    except ValueError:
        pass
    return None


@rota("/app/cizelge/cizelge.php", "GET")
def cizelge(istek):
    servis = istek.al("servis_kodu")
    ay = _istek_ayi(istek)
    if not ay or not any(s["servis_nys_kodu"] == servis for s in VERI.get("servisler", [])):
        return hata("Servis veya ay geçersiz.")
    return _ay_verisi(servis, *ay)


@rota("/app/cizelge/cizelge_pdf.php", "GET")
def cizelge_pdf(istek):
    servis_kodu = istek.al("servis_kodu")
    servis = next((s for s in VERI.get("servisler", []) if s["servis_nys_kodu"] == servis_kodu), None)
    ay = _istek_ayi(istek)
    if not servis or not ay:
        return 404, hata("Servis veya ay geçersiz.")
    veri = _ay_verisi(servis_kodu, *ay)
    c = veri["cizelge"]
    satirlar = [f'{servis["hastane"]} - {servis["ad"]}',
                f'{AYLAR[ay[1] - 1]} {ay[0]} Nöbet Çizelgesi ({c["cizelge_nys_kodu"] + ", " + c["durum"] if c else "Kayıt Yok, taslak"})',
                ""]
    tatil = ", ".join(f'{t["tarih"][8:]} {t["ad"]}' for t in veri["tatiller"])
    if tatil:
        satirlar += [f"Resmi tatiller: {tatil}", ""]
    for p, o in zip(veri["personeller"], veri["ozetler"]):
        gunler = ", ".join(f'{n["tarih"][8:]}: {n["vardiya_etiket"]}' for n in veri["nobetler"] if n["personel_id"] == p["id"])
        satirlar += [f'{p["ad_soyad"]} ({p["unvan"]}) - Gereken {o["calismasi_gereken"]} / Rapor-İzin '
                     f'{o["rapor_izin_saatleri"]} / Çalışılan {o["calisilan"]} / Fark {o["mesai_farki"]}',
                     "    " + (gunler or "Nöbet yok"), ""]
    return Yanit(pdf(satirlar), "application/pdf")
