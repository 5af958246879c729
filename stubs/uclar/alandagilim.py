"""Replaces the area-assignment endpoints (AlanDagilim screen):
GET /app/alandagilim/alan_kontrol.php?servis_kodu=&tarih=&vardiya=  -> {"yuklu": bool}
GET /app/alandagilim/alan_dagilimi_pdf.php?mobil_servis_kodu=&mobil_user=&tarih=&nobet_araligi=
    -> the assignment as a small PDF (404 when none is uploaded).

Data: VERI["yuklenen_alan_dagilimlari"], one record per uploaded assignment:
{"id", "servis_nys_kodu", "tarih": "YYYY-MM-DD", "vardiya": the shifts joined as the app joins them
("08:00 - 16:00" or "08:00 - 16:00 - 16:00 - 24:00"), "alanlar": [{"alan", "personel_id"}]}.
"""
from cekirdek import VERI, Yanit, pdf, rota


def _bul(servis, tarih, vardiya):
    for kayit in VERI.get("yuklenen_alan_dagilimlari", []):
        if (kayit["servis_nys_kodu"], kayit["tarih"], kayit["vardiya"]) == (servis, tarih, vardiya):
            return kayit
    return None


@rota("/app/alandagilim/alan_kontrol.php", "GET")
def alan_kontrol(istek):
    return {"yuklu": _bul(istek.al("servis_kodu"), istek.al("tarih"), istek.al("vardiya")) is not None}


@rota("/app/alandagilim/alan_dagilimi_pdf.php", "GET")
def alan_dagilimi_pdf(istek):
    kayit = _bul(istek.al("mobil_servis_kodu"), istek.al("tarih"), istek.al("nobet_araligi"))
    if kayit is None:
        return Yanit("Alan dağılımı bulunamadı".encode("utf-8"), "text/plain; charset=utf-8", 404)
    adlar = {p["id"]: "%s %s" % (p["ad"], p["soyad"]) for p in VERI.get("personeller", [])}
    satirlar = ["Alan Dagilimi - %s" % kayit["servis_nys_kodu"], "%s  %s" % (kayit["tarih"], kayit["vardiya"]), ""]
    satirlar += ["%s: %s" % (a["alan"], adlar.get(a["personel_id"], "-")) for a in kayit.get("alanlar", [])]
    satirlar += ["", "Goruntuleyen: %s" % istek.al("mobil_user")]
    return Yanit(pdf(satirlar), "application/pdf")
