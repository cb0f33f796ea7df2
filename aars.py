"""Puts the AARs that Maven leaves off the class path on it: unpacks each AAR's classes.jar into
target/classes, packs the AARs' res/values with Debian's aapt into the resource apk that
Robolectric loads (styles and styleables left out: this aapt cannot link them), and compiles each
AAR's R class from its R.txt, with the apk's ids. Argument: the AARs' paths, as
dependency:build-classpath joins them."""
import os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

OUT, WORK = "target/classes", "target/aar"
ids, packages, res_dirs = {}, {}, []

for n, path in enumerate(sys.argv[1].split(os.pathsep)):
    with zipfile.ZipFile(path) as aar:
        with zipfile.ZipFile(aar.open("classes.jar")) as jar:
            jar.extractall(OUT)
        package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
        if "R.txt" in aar.namelist():
            packages[package] = aar.read("R.txt").decode().splitlines()
        for name in aar.namelist():
            if re.fullmatch(r"res/values/[^/]+\.xml", name):
                root = ET.fromstring(aar.read(name))
                for element in root.findall("style") + root.findall("declare-styleable"):
                    root.remove(element)
                os.makedirs(f"{WORK}/res{n}/values", exist_ok=True)
                ET.ElementTree(root).write(f"{WORK}/res{n}/values/{os.path.basename(name)}")
                res_dirs += ["-S", f"{WORK}/res{n}"]

os.makedirs(f"{WORK}/gen", exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", *res_dirs,
                "-J", f"{WORK}/gen", "-F", f"{WORK}/resources.apk"], check=True)
for root, _, files in os.walk(f"{WORK}/gen"):
    for java in files:
        kind = None
        for line in open(os.path.join(root, java)):
            if m := re.search(r"class (\w+) \{", line):
                kind = m.group(1)
            elif m := re.search(r"int (\w+)=(0x[0-9a-f]+);", line):
                ids[kind, m.group(1)] = m.group(2)

# Resources that the apk lacks get ids of their own, in a package id that the apk does not use.
spare = 0x7e000000
sources = []
for package, lines in packages.items():
    kinds = {}
    for line in lines:
        vtype, kind, name, value = line.split(" ", 3)
        if vtype == "int" and kind != "styleable":
            value = ids.get((kind, name)) or hex(spare := spare + 1)
        kinds.setdefault(kind, []).append(f"    public static {vtype} {name} = {value};")
    source = f"{WORK}/r/{package.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(source), exist_ok=True)
    with open(source, "w") as f:
        f.write(f"package {package};\npublic final class R {{\n")
        for kind, fields in kinds.items():
            f.write(f"  public static final class {kind} {{\n" + "\n".join(fields) + "\n  }\n")
        f.write("}\n")
    sources.append(source)
subprocess.run(["javac", "-nowarn", "-d", OUT, *sources], check=True)

os.makedirs(f"{OUT}/com/android/tools", exist_ok=True)
with open(f"{OUT}/com/android/tools/test_config.properties", "w") as f:
    f.write(f"android_resource_apk={os.path.abspath(WORK)}/resources.apk\n")
