"""Replaces the area-assignment endpoints (AlanDagilim screen):
GET /app/alandagilim/alan_kontrol.php?servis_kodu=&tarih=&vardiya=  -> {"yuklu": bool}
GET /app/alandagilim/alan_dagilimi_pdf.php?mobil_servis_kodu=&mobil_user=&tarih=&nobet_araligi=
    -> the assignment as a small PDF (404 when none is uploaded).

Data: VERI["yuklenen_alan_dagilimlari"], one record per uploaded assignment:
{"id", "servis_nys_kodu", "tarih": "YYYY-MM-DD", "vardiya": the shifts joined as the app joins them
("08:00 - 16:00" or "08:00 - 16:00 - 16:00 - 24:00"), "alanlar": [{"alan", "personel_id"}]}.
"""
from cekirdek import VERI, Yanit, rota


def _bul(servis, tarih, vardiya):
    for kayit in VERI.get("yuklenen_alan_dagilimlari", []):
        if (kayit["servis_nys_kodu"], kayit["tarih"], kayit["vardiya"]) == (servis, tarih, vardiya):
            return kayit
    return None


@rota("/app/alandagilim/alan_kontrol.php", "GET")
def alan_kontrol(istek):
    return {"yuklu": _bul(istek.al("servis_kodu"), istek.al("tarih"), istek.al("vardiya")) is not None}


def _ascii(metin):
    # The PDF's base font has no Turkish letters.
    return metin.translate(str.maketrans("çğıöşüÇĞİÖŞÜ", "cgiosuCGIOSU")).encode("ascii", "replace").decode()


def _pdf(satirlar):
    """A one-page PDF listing the lines."""
    akis = "BT /F1 14 Tf 50 800 Td 18 TL " + " ".join(
        "(%s) '" % _ascii(s).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for s in satirlar) + " ET"
    nesneler = [
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
        " /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length %d >>\nstream\n%s\nendstream" % (len(akis), akis),
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    ]
    govde = "%PDF-1.4\n"
    yerler = []
    for i, nesne in enumerate(nesneler, 1):
        yerler.append(len(govde))
        govde += "%d 0 obj\n%s\nendobj\n" % (i, nesne)
    xref = len(govde)
    govde += "xref\n0 %d\n0000000000 65535 f \n" % (len(nesneler) + 1)
    govde += "".join("%010d 00000 n \n" % y for y in yerler)
    govde += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(nesneler) + 1, xref)
    return govde.encode("ascii")


@rota("/app/alandagilim/alan_dagilimi_pdf.php", "GET")
def alan_dagilimi_pdf(istek):
    kayit = _bul(istek.al("mobil_servis_kodu"), istek.al("tarih"), istek.al("nobet_araligi"))
    if kayit is None:
        return Yanit("Alan dağılımı bulunamadı".encode("utf-8"), "text/plain; charset=utf-8", 404)
    adlar = {p["id"]: "%s %s" % (p["ad"], p["soyad"]) for p in VERI.get("personeller", [])}
    satirlar = ["Alan Dagilimi - %s" % kayit["servis_nys_kodu"], "%s  %s" % (kayit["tarih"], kayit["vardiya"]), ""]
    satirlar += ["%s: %s" % (a["alan"], adlar.get(a["personel_id"], "-")) for a in kayit.get("alanlar", [])]
    satirlar += ["", "Goruntuleyen: %s" % istek.al("mobil_user")]
    return Yanit(_pdf(satirlar), "application/pdf")
