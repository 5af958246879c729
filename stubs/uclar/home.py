"""Home screen endpoints of the replacement backend.

Replaces:
  POST /app/home/en_yakin_nobet.php          {servis_nys_kodu, personel_nys_kodu} -> the next shift
  POST /app/home/alan_dagilim_ozet_kart.php  {servis_nys_kodu, personel_nys_kodu, tarih} -> {alan_ozeti}
  POST /app/home/aylik_cizelge.php           {servis_nys_kodu, personel_nys_kodu, personel_id?} -> month's rows
  GET  /app/home/kimle_calisiyorsun.php      ?personel_id=&tarih= -> who works with the person that day
  GET  /app/takvim/nobetlerim.php            ?personel_nys_kodu=&servis_nys_kodu=&yil=&ay= -> month's shifts
  POST /app/takvim/takvim_buton_gizleme.php  {personel_nys_kodu} -> sets the setting takvim_buton to 0

The person is the one named by personel_nys_kodu (or personel_id); the shifts are theirs
whatever service code the request carries. Settings live in VERI["ayarlar"][personel_nys_kodu] (8 flags as 0/1, shared with the Ayarlar
module); area assignments in VERI["alan_dagilimlari"] ({servis_nys_kodu, tarih, personel_id, alan}:
one record a person and date, the shift being that person's shift on the date).
"""
import datetime

from cekirdek import VERI, hata, personel_bul, rota, vardiya_bul


def ad_soyad(p):
    return f'{p["ad"]} {p["soyad"]}'


def kisinin_nobetleri(personel_id):
    """(shift, its vardiya) pairs of a person, by date."""
    liste = [(n, vardiya_bul(n["vardiya_id"])) for n in VERI.get("nobetler", []) if n["personel_id"] == personel_id]
    return sorted([(n, v) for n, v in liste if v], key=lambda nv: nv[0]["tarih"])


def izin_mi(vardiya):
    return vardiya["vardiya_tipi"] == "izin"


def nobet_araligi(tarih, vardiya):
    """Start and end datetimes of a worked shift; an end not after the start is on the next day."""
    bas_metin, bit_metin = [s.strip() for s in vardiya["saat_araligi"].split("-")]
    gun = datetime.date.fromisoformat(tarih)
    bas = datetime.datetime.combine(gun, datetime.time.fromisoformat(bas_metin))
    bit = datetime.datetime.combine(gun, datetime.time.fromisoformat(bit_metin))
    if bit <= bas:
        bit += datetime.timedelta(days=1)
    return bas, bit


def saat_metni(vardiya):
    """The range shown for a shift; a leave day shows its label."""
    return vardiya["etiket"] if izin_mi(vardiya) else vardiya["saat_araligi"]


def gunun_vardiyasi(personel_id, tarih):
    return next((n["vardiya_id"] for n in VERI.get("nobetler", []) if n["personel_id"] == personel_id and n["tarih"] == tarih), None)


def ayar(personel_nys_kodu, ad):
    return VERI.get("ayarlar", {}).get(personel_nys_kodu, {}).get(ad, 1)


@rota("/app/home/en_yakin_nobet.php", "POST")
def en_yakin_nobet(istek):
    p = personel_bul(kod=istek.al("personel_nys_kodu"))
    if not p:
        return hata("Personel bulunamadı.")
    simdi = datetime.datetime.now()
    for n, v in kisinin_nobetleri(p["id"]):
        if not izin_mi(v) and nobet_araligi(n["tarih"], v)[1] > simdi:
            return {"status": "success", "tarih": n["tarih"], "saat_sayisi": v["saat_sayisi"],
                    "saat_araligi": v["saat_araligi"], "css_class": v["css_class"]}
    return {"status": "empty", "message": "Gelecek nöbet bulunamadı."}


@rota("/app/home/alan_dagilim_ozet_kart.php", "POST")
def alan_dagilim_ozet_kart(istek):
    kodu, tarih = istek.al("personel_nys_kodu"), istek.al("tarih")
    p = personel_bul(kod=kodu)
    if not p or ayar(kodu, "alan_dagilim_ozeti") != 1:
        return {"alan_ozeti": ""}
    vardiya_id = gunun_vardiyasi(p["id"], tarih)
    if vardiya_id is None:
        return {"alan_ozeti": ""}
    alanlar = {}
    # A record places a person in an area on a date; those on the same shift make up the summary.
    for a in VERI.get("alan_dagilimlari", []):
        if a["servis_nys_kodu"] == p["servis_nys_kodu"] and a["tarih"] == tarih and \
                gunun_vardiyasi(a["personel_id"], tarih) == vardiya_id:
            kisi = personel_bul(a["personel_id"])
            if kisi:
                alanlar.setdefault(a["alan"], []).append(ad_soyad(kisi) + (" (siz)" if kisi is p else ""))
    return {"alan_ozeti": "\n".join(f"{alan}: {', '.join(adlar)}" for alan, adlar in alanlar.items())}


@rota("/app/home/aylik_cizelge.php", "POST")
def aylik_cizelge(istek):
    hedef = istek.al("personel_id", None)
    p = personel_bul(hedef) if hedef not in (None, "") else personel_bul(kod=istek.al("personel_nys_kodu"))
    if not p:
        return hata("Personel bulunamadı.")
    ay = f"{datetime.date.today():%Y-%m}-"
    return {"status": "success", "data": [
        {"tarih": n["tarih"], "saat_sayisi": v["saat_sayisi"], "saat_araligi": saat_metni(v), "css_class": v["css_class"]}
        for n, v in kisinin_nobetleri(p["id"]) if n["tarih"].startswith(ay)]}


@rota("/app/home/kimle_calisiyorsun.php", "GET")
def kimle_calisiyorsun(istek):
    p = personel_bul(istek.al("personel_id"))
    tarih = istek.al("tarih")
    benim = next(((n, v) for n, v in kisinin_nobetleri(p["id"]) if n["tarih"] == tarih), None) if p else None
    if not benim:
        return {"durum": "nobet_yok", "arkadaslar": []}
    if izin_mi(benim[1]):
        return {"durum": "izinli", "arkadaslar": []}
    bas, bit = nobet_araligi(tarih, benim[1])
    arkadaslar = []
    for diger in VERI.get("personeller", []):
        if diger is p or diger["servis_nys_kodu"] != p["servis_nys_kodu"] or diger["durum"] != 1:
            continue
        # A colleague counts from the shift before, too: a night shift reaches into this day.
        for n, v in kisinin_nobetleri(diger["id"]):
            if izin_mi(v):
                continue
            obas, obit = nobet_araligi(n["tarih"], v)
            ortak_bas, ortak_bit = max(bas, obas), min(bit, obit)
            if ortak_bas < ortak_bit:
                arkadaslar.append({"ad_soyad": ad_soyad(diger), "rol": diger["unvan"], "saat_araligi": v["saat_araligi"],
                                   "detay_mesaj": f"{ortak_bas:%H:%M} - {ortak_bit:%H:%M} arası birlikte çalışıyorsunuz."})
    return {"durum": "calisiyor", "arkadaslar": arkadaslar}


@rota("/app/takvim/nobetlerim.php", "GET")
def nobetlerim(istek):
    p = personel_bul(kod=istek.al("personel_nys_kodu"))
    if not p:
        return hata("Personel bulunamadı.")
    try:
        ay = f'{int(istek.al("yil")):04d}-{int(istek.al("ay")):02d}-'
    except ValueError:
        return hata("Geçersiz yıl veya ay.")
    return {"status": "success", "nobetler": [
        {"tarih": n["tarih"], "vardiya_etiket": v["etiket"], "saat_araligi": v["saat_araligi"]}
        for n, v in kisinin_nobetleri(p["id"]) if n["tarih"].startswith(ay) and not izin_mi(v)]}


@rota("/app/takvim/takvim_buton_gizleme.php", "POST")
def takvim_buton_gizleme(istek):
    kodu = istek.al("personel_nys_kodu")
    if not personel_bul(kod=kodu):
        return {"success": False, "message": "Personel bulunamadı."}
    VERI.setdefault("ayarlar", {}).setdefault(kodu, {})["takvim_buton"] = 0
    return {"success": True, "takvim_buton": 0}
