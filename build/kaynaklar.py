"""Android libraries and resources for the Maven build, with Debian's aapt.

python3 build/kaynaklar.py TARGET VERSION_CODE
Unpacks the AARs that build/hazirlik copied to TARGET/aar-dosya into TARGET/aar/<name> (classes.jar,
res/, AndroidManifest.xml), packs their resources with the app's into TARGET/res.apk,
writes the R classes (the app's and every library's) and BuildConfig to
TARGET/generated-sources/r, and Robolectric's test_config.properties to TARGET/test-classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

hedef, surum = sys.argv[1], sys.argv[2]
kok = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aar = os.path.join(hedef, "aar")
uretilen = os.path.join(hedef, "generated-sources", "r")
kaynaklar = os.path.join(hedef, "aar-res")
manifest = os.path.join(kok, "src", "main", "AndroidManifest.xml")
paketler, dizinler = [], [os.path.join(kok, "src", "main", "res")]

for dosya in sorted(os.listdir(os.path.join(hedef, "aar-dosya"))):
    kutu = os.path.join(aar, dosya[:-4])
    if not os.path.isfile(os.path.join(kutu, "AndroidManifest.xml")):
        with zipfile.ZipFile(os.path.join(hedef, "aar-dosya", dosya)) as z:
            for uye in z.namelist():
                if uye in ("classes.jar", "AndroidManifest.xml") or uye.startswith("res/"):
                    z.extract(uye, kutu)
        if not os.path.exists(os.path.join(kutu, "classes.jar")):  # an AAR of resources alone
            zipfile.ZipFile(os.path.join(kutu, "classes.jar"), "w").close()

shutil.rmtree(kaynaklar, ignore_errors=True)
for ad in sorted(os.listdir(aar)):
    res = os.path.join(aar, ad, "res")
    if not os.path.isdir(res):
        continue
    paket = re.search(r'package="([^"]+)"', open(os.path.join(aar, ad, "AndroidManifest.xml")).read()).group(1)
    if paket not in paketler:
        paketler.append(paket)
    kopya = os.path.join(kaynaklar, ad)
    shutil.copytree(res, kopya)
    # Two forms that old aapt refuses: <id name="x"/> and android:lStar in a declare-styleable.
    for kat, _, dosyalar in os.walk(kopya):
        for dosya in dosyalar:
            yol = os.path.join(kat, dosya)
            if not (os.path.basename(kat).startswith("values") and dosya.endswith(".xml")):
                continue
            metin = open(yol, encoding="utf-8").read()
            yeni = re.sub(r"<id name=", '<item type="id" name=', metin)
            yeni = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", yeni)
            if yeni != metin:
                open(yol, "w", encoding="utf-8").write(yeni)
    dizinler.append(kopya)

os.makedirs(uretilen, exist_ok=True)
komut = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
         "-I", "/usr/share/android-framework-res/framework-res.apk",
         "-J", uretilen, "-F", os.path.join(hedef, "res.apk"),
         "--extra-packages", ":".join(p for p in paketler if p != "com.talvavio.nys")]
for d in dizinler:
    if os.path.isdir(d):
        komut += ["-S", d]
subprocess.run(komut, check=True)

bc = os.path.join(uretilen, "com", "talvavio", "nys")
os.makedirs(bc, exist_ok=True)
with open(os.path.join(bc, "BuildConfig.java"), "w") as f:
    f.write("package com.talvavio.nys;\n\npublic final class BuildConfig {\n"
            "    public static final boolean DEBUG = true;\n"
            '    public static final String APPLICATION_ID = "com.talvavio.nys";\n'
            f"    public static final int VERSION_CODE = {surum};\n"
            f'    public static final String VERSION_NAME = "{surum}.0";\n}}\n')

ayar = os.path.join(hedef, "test-classes", "com", "android", "tools")
os.makedirs(ayar, exist_ok=True)
with open(os.path.join(ayar, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={os.path.join(hedef, 'res.apk')}\n"
            "android_custom_package=com.talvavio.nys\n")
