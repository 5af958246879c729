"""Replacement backend for NYS (stand-in for the hospital's PHP server, which can't be had here).

Core of the stub server: request parsing, routing, in-memory state, cookie sessions and the mail
outbox. Endpoint modules in stubs/uclar/ register handlers with @rota; each module's top comment
says which backend endpoints it replaces. Replies are computed from the stored state and the request.
The helpers the modules share (people, shifts, error replies, PDF, times) are kept here, one copy each.
"""
import copy
import datetime
import json
import re
import secrets
import threading
import urllib.parse

ROTALAR = {}
KILIT = threading.RLock()
VERI = {}
_BASLANGIC = {}
_OTURUMLAR = {}
AYARLAR = {"outbox": None}


def rota(yol, *yontemler):
    """Registers a handler for a path; with no method given it answers GET and POST. A {name} part of
    the path stands for one segment, given to the handler in istek.parcalar."""
    def kaydet(fonksiyon):
        for yontem in yontemler or ("GET", "POST"):
            ROTALAR[(yontem, yol)] = fonksiyon
        return fonksiyon
    return kaydet


def _kalip_bul(istek):
    """The handler of a path with {name} parts that matches the request, or None."""
    for (yontem, yol), fonksiyon in ROTALAR.items():
        m = "{" in yol and yontem == istek.yontem and re.fullmatch(
            re.sub(r"\{(\w+)\}", r"(?P<\1>[^/]+)", yol), istek.yol)
        if m:
            istek.parcalar = m.groupdict()
            return fonksiyon
    return None


def _tarih_coz(deger, bugun):
    """'@AY-05' is day 5 of the current month, '@GUN+3' is three days from today."""
    if isinstance(deger, dict):
        return {k: _tarih_coz(v, bugun) for k, v in deger.items()}
    if isinstance(deger, list):
        return [_tarih_coz(v, bugun) for v in deger]
    if isinstance(deger, str):
        m = re.fullmatch(r"@AY-(\d\d)(.*)", deger)
        if m:
            return f"{bugun:%Y-%m}-{m.group(1)}{m.group(2)}"
        m = re.fullmatch(r"@GUN([+-]\d+)(.*)", deger)
        if m:
            return f"{bugun + datetime.timedelta(days=int(m.group(1))):%Y-%m-%d}{m.group(2)}"
    return deger


def yukle(yol):
    with open(yol, encoding="utf-8") as f:
        _BASLANGIC.clear()
        _BASLANGIC.update(_tarih_coz(json.load(f), datetime.date.today()))
    gorulen = set()
    nobetler = []
    for n in _BASLANGIC.get("nobetler", []):
        if (n["personel_id"], n["tarih"]) not in gorulen:  # one shift a person a day
            gorulen.add((n["personel_id"], n["tarih"]))
            nobetler.append(n)
    _BASLANGIC["nobetler"] = nobetler
    sifirla()


def sifirla():
    """Puts the state back to the starting data (used between tests)."""
    with KILIT:
        VERI.clear()
        VERI.update(copy.deepcopy(_BASLANGIC))
        _OTURUMLAR.clear()


def eposta_gonder(alici, konu, metin):
    """Mail the real backend would send goes to the outbox file, one JSON object a line."""
    kayit = {"alici": alici, "konu": konu, "metin": metin,
             "zaman": datetime.datetime.now().isoformat(timespec="seconds")}
    VERI.setdefault("_giden_postalar", []).append(kayit)
    if AYARLAR["outbox"]:
        with open(AYARLAR["outbox"], "a", encoding="utf-8") as f:
            f.write(json.dumps(kayit, ensure_ascii=False) + "\n")


def hak_dus(oturum, anahtar):
    """A wrong code takes one attempt off the session's pending code; the last one drops the code.
    True while attempts are left."""
    oturum[anahtar]["hak"] -= 1
    if oturum[anahtar]["hak"] <= 0:
        oturum.pop(anahtar)
        return False
    return True


def yeni_id(tablo):
    """Next integer id for a list of dicts stored under VERI[tablo]."""
    return max([int(k.get("id", 0)) for k in VERI.setdefault(tablo, [])] + [0]) + 1


def simdi():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def tam_sayi(deger):
    try:
        return int(deger)
    except (TypeError, ValueError):
        return None


def hata(mesaj):
    return {"status": "error", "success": False, "message": mesaj}


def personel_bul(id_=None, kod=None):
    """The person with this id (compared as text); with no id given, the one with this code."""
    for p in VERI.get("personeller", []):
        if (str(p["id"]) == str(id_)) if id_ is not None else (kod and p["personel_nys_kodu"] == kod):
            return p
    return None


def vardiya_bul(id_, tablo="vardiyalar"):
    """A record of vardiyalar (or of another table, e.g. izin_turleri) by id, compared as text."""
    return next((v for v in VERI.get(tablo, []) if str(v["id"]) == str(id_)), None)


def pdf(satirlar):
    """A one-page A4 landscape PDF with the lines in Helvetica (WinAnsi, so Turkish letters
    outside Latin-1 are written without their marks)."""
    def metin(s):
        s = s.translate(str.maketrans("şŞğĞıİ", "sSgGiI"))
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").encode("cp1252", "replace")
    akis = b"BT /F1 9 Tf 11 TL 30 560 Td\n" + b"".join(b"(" + metin(s) + b") '\n" for s in satirlar) + b"ET"
    nesneler = [b"<< /Type /Catalog /Pages 2 0 R >>",
                b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Contents 4 0 R "
                b"/Resources << /Font << /F1 5 0 R >> >> >>",
                b"<< /Length %d >>\nstream\n" % len(akis) + akis + b"\nendstream",
                b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"]
    govde, yerler = b"%PDF-1.4\n", []
    for i, n in enumerate(nesneler, 1):
        yerler.append(len(govde))
        govde += b"%d 0 obj\n" % i + n + b"\nendobj\n"
    xref = len(govde)
    govde += b"xref\n0 %d\n0000000000 65535 f \n" % (len(nesneler) + 1)
    govde += b"".join(b"%010d 00000 n \n" % y for y in yerler)
    govde += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(nesneler) + 1, xref)
    return govde


class Istek:
    def __init__(self, yontem, hedef, basliklar, ham):
        self.yontem = yontem
        bolum = urllib.parse.urlsplit(hedef)
        self.yol = bolum.path
        self.sorgu = {k: v[0] for k, v in urllib.parse.parse_qs(bolum.query, keep_blank_values=True).items()}
        self.basliklar = basliklar
        self.ham = ham
        self.govde = {}
        tur = basliklar.get("Content-Type", "") or ""
        metin = ham.decode("utf-8", "replace")
        if "json" in tur or metin.strip().startswith("{"):
            try:
                yuk = json.loads(metin or "{}")
                self.govde = yuk if isinstance(yuk, dict) else {"_liste": yuk}
            except ValueError:
                self.govde = {}
        elif metin:
            self.govde = {k: v[0] for k, v in urllib.parse.parse_qs(metin, keep_blank_values=True).items()}
        self.cerezler = {}
        for parca in (basliklar.get("Cookie") or "").split(";"):
            if "=" in parca:
                ad, deger = parca.strip().split("=", 1)
                self.cerezler[ad] = deger
        self.yeni_cerez = None
        self.parcalar = {}

    def al(self, ad, varsayilan=""):
        """A parameter from the body, else from the query string."""
        deger = self.govde.get(ad, self.sorgu.get(ad, varsayilan))
        return varsayilan if deger is None else deger

    @property
    def oturum(self):
        """Server-side session keyed by the PHPSESSID cookie; created on first use."""
        anahtar = self.cerezler.get("PHPSESSID")
        if anahtar not in _OTURUMLAR:
            anahtar = secrets.token_hex(16)
            _OTURUMLAR[anahtar] = {}
            self.cerezler["PHPSESSID"] = anahtar
            self.yeni_cerez = f"PHPSESSID={anahtar}; Path=/"
        return _OTURUMLAR[anahtar]


class Yanit:
    """A reply that is not JSON (a file, a PDF)."""
    def __init__(self, govde, tur="application/octet-stream", durum=200):
        self.govde, self.tur, self.durum = govde, tur, durum


def isle(istek):
    """Runs the handler for a request; returns (status, content type, body bytes, extra headers)."""
    fonksiyon = ROTALAR.get((istek.yontem, istek.yol)) or _kalip_bul(istek)
    if fonksiyon is None:
        return 404, "application/json", b'{"status":"error","success":false,"message":"Bulunamadi"}', {}
    with KILIT:
        sonuc = fonksiyon(istek)
    ek = {"Set-Cookie": istek.yeni_cerez} if istek.yeni_cerez else {}
    if isinstance(sonuc, Yanit):
        return sonuc.durum, sonuc.tur, sonuc.govde, ek
    durum = 200
    if isinstance(sonuc, tuple):
        durum, sonuc = sonuc
    return durum, "application/json; charset=utf-8", json.dumps(sonuc, ensure_ascii=False).encode("utf-8"), ek
