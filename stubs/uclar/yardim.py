"""Help screen (Yardim/).

Replaces these backend endpoints:
  GET  /app/yardim/sik_sorulan_sorular.php?offset=N
       -> {success, message, sorular:[{id, soru, cevap}], daha_fazla_var}   (SAYFA questions a page)
  POST /gmail/yardim_gonder.php {eposta, telefon, servis_nys_kodu, personel_kodu, yardim_turu, mesaj}
       -> {success, message}; stores the request in VERI["yardim_talepleri"] and mails it to the support
          address (outbox), as the PHP mailer did.

Records: VERI["sik_sorulan_sorular"] [{"id", "soru", "cevap", "sira"}] (starting data);
VERI["yardim_talepleri"] [{"id", "eposta", "telefon", "servis_nys_kodu", "personel_kodu", "yardim_turu",
"mesaj", "tarih"}].
"""
import datetime

from cekirdek import VERI, eposta_gonder, rota, yeni_id

SAYFA = 5
DESTEK_ADRESI = "destek@nys.example"


@rota("/app/yardim/sik_sorulan_sorular.php", "GET")
def sik_sorulan_sorular(istek):
    try:
        offset = max(int(istek.al("offset", 0) or 0), 0)
    except ValueError:
        return {"success": False, "message": "Geçersiz offset.", "sorular": [], "daha_fazla_var": False}
    sorular = sorted(VERI.get("sik_sorulan_sorular", []), key=lambda s: (s.get("sira", 0), s["id"]))
    sayfa = sorular[offset:offset + SAYFA]
    return {"success": True, "message": "",
            "sorular": [{"id": s["id"], "soru": s["soru"], "cevap": s["cevap"]} for s in sayfa],
            "daha_fazla_var": offset + SAYFA < len(sorular)}


@rota("/gmail/yardim_gonder.php", "POST")
def yardim_gonder(istek):
    alanlar = {k: str(istek.al(k)).strip() for k in
               ("eposta", "telefon", "servis_nys_kodu", "personel_kodu", "yardim_turu", "mesaj")}
    if any(not v for v in alanlar.values()):
        return {"success": False, "message": "Lütfen tüm alanları doldurun."}
    personel = next((p for p in VERI.get("personeller", [])
                     if p["personel_nys_kodu"] == alanlar["personel_kodu"]), None)
    if personel is None:
        return {"success": False, "message": "Personel bulunamadı."}
    kayit = {"id": yeni_id("yardim_talepleri"), **alanlar,
             "tarih": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")}
    VERI["yardim_talepleri"].append(kayit)
    eposta_gonder(DESTEK_ADRESI, f"NYS Yardım Talebi #{kayit['id']}: {alanlar['yardim_turu']}",
                  f"Personel: {personel['ad']} {personel['soyad']} ({alanlar['personel_kodu']})\n"
                  f"Servis: {alanlar['servis_nys_kodu']}\nE-posta: {alanlar['eposta']}\n"
                  f"Telefon: {alanlar['telefon']}\n\n{alanlar['mesaj']}")
    return {"success": True, "message": "Yardım talebiniz alındı."}
