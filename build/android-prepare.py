#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of the AARs on the class paths and makes R.

usage: android-prepare.py BASEDIR [NOT_YET_BUILT]

- src/main/java less NOT_YET_BUILT (paths of files or folders under it, white-space separated: pom.xml's
  list) -> target/included-sources, as links; the compilers read that folder

- target/aar/main/*.aar (runtime scope) -> classes into target/classes, res into target/aar-res/<name>
- target/aar/test/*.aar (the test-only ones) -> classes into target/test-classes
- Debian's aapt (API 29) links the app's res with the AARs' res against framework-res.apk and writes
  R.java for the app package, its other R packages and every AAR package that has resources, into
  target/generated-sources/r, and the resource table into target/resources.ap_.
aapt v1 rejects parts of current AAR resources, so they are rewritten in the copy before linking.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_R_PACKAGES = ["com.ixlalor.membership.sdk", "com.ixlalor.accountsdk"]

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aar_res = os.path.join(target, "aar-res")


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                tmp = os.path.join(target, "aar-tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/"):
                            jar.extract(entry, into)
                os.remove(tmp)


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    text = re.sub(r"<id name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id name=(\"[^\"]+\")\s*>\s*</id>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<macro [^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction" name=\1>\2</item>', text)
    # a styleable's framework attribute takes no format
    text = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = text.replace('"android:lStar"', '"android_lStar"')
    return text


def copy_res(aar, name):
    """Copies an AAR's res in aapt1's syntax; returns its folder, or None when it has none."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        r_txt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
        manifest = z.read("AndroidManifest.xml").decode()
        if not names or not r_txt.strip():
            return None, None
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        out = os.path.join(aar_res, name)
        macros = {}
        for n in names:
            if "/values" in n:
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                    macros[m.group(1)] = m.group(2).strip()
        for n in names:
            folder = n.split("/")[1]
            if api_level(folder) >= 30:
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode()
                if folder.startswith("values"):
                    text = rewrite_values(text, macros)
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                data = text.encode()
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
        # android:lStar is not in API 29: a local attr of the same R.styleable name stands for it
        values = os.path.join(out, "res", "values", "values.xml")
        if os.path.exists(values) and "android_lStar" in open(values).read():
            text = open(values).read()
            if '<attr format="float" name="android_lStar"' not in text:
                text = text.replace("<resources", '<resources', 1)
                text = re.sub(r"(<resources[^>]*>)", r'\1<attr format="float" name="android_lStar"/>', text, 1)
            open(values, "w").write(text)
        return out, package


def drop_unknown(errors):
    """Removes from the AAR copies what aapt v1 names as unknown; returns how many lines it changed."""
    changed = 0
    for m in re.finditer(r"^(\S+?):(\d+): error: (.*)$", errors, re.M):
        path, line, msg = m.group(1), int(m.group(2)), m.group(3)
        if not path.startswith(aar_res) or not os.path.exists(path):
            continue
        lines = open(path).read().split("\n")
        i = line - 1
        if i >= len(lines):
            continue
        if "<item" in lines[i] or "<attr" in lines[i] or "android:" in lines[i]:
            if lines[i].strip().startswith("<item") and "</item>" not in lines[i]:
                # a multi-line item: drop to its end
                j = i
                while "</item>" not in lines[j]:
                    j += 1
                del lines[i:j + 1]
            elif re.match(r"\s*<(item|attr)\b", lines[i]):
                del lines[i]
            else:
                bad = re.search(r"attribute '?(android:\w+)'?", msg) or re.search(r"'(android:\w+)'", msg)
                if not bad:
                    continue
                lines[i] = re.sub(r"\s*" + bad.group(1) + r"=\"[^\"]*\"", "", lines[i])
            open(path, "w").write("\n".join(lines))
            changed += 1
    return changed


def link_sources(not_built):
    src = os.path.join(base, "src", "main", "java")
    out = os.path.join(target, "included-sources")
    shutil.rmtree(out, ignore_errors=True)
    left_out = [p.strip("/") for p in not_built.split()]
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if any(rel == p or rel.startswith(p + "/") for p in left_out):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(root, f), os.path.join(out, rel))


def main():
    link_sources(sys.argv[2] if len(sys.argv) > 2 else "")
    stamp = os.path.join(target, "aar-res.stamp")
    aars = sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar")))
    test_aars = sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar")))
    test_aars = [a for a in test_aars if os.path.basename(a) not in {os.path.basename(b) for b in aars}]
    for aar in aars:
        unpack_classes(aar, os.path.join(target, "classes"))
    for aar in test_aars:
        unpack_classes(aar, os.path.join(target, "test-classes"))

    fresh = os.path.exists(stamp) and all(os.path.getmtime(a) <= os.path.getmtime(stamp) for a in aars)
    res_dirs, packages = [], []
    if not fresh:
        shutil.rmtree(aar_res, ignore_errors=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        if fresh:
            out = os.path.join(aar_res, name)
            if os.path.isdir(out):
                res_dirs.append(os.path.join(out, "res"))
                packages.append(open(os.path.join(out, "package")).read())
            continue
        out, package = copy_res(aar, name)
        if out:
            open(os.path.join(out, "package"), "w").write(package)
            res_dirs.append(os.path.join(out, "res"))
            packages.append(package)

    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
            "--extra-packages", ":".join(sorted(set(APP_R_PACKAGES + packages)))]
    for _ in range(40):
        run = subprocess.run(cmd, capture_output=True, text=True)
        if run.returncode == 0:
            break
        if fresh or not drop_unknown(run.stderr):
            sys.stderr.write(run.stderr)
            sys.exit(run.returncode)
    else:
        sys.stderr.write(run.stderr)
        sys.exit(1)
    open(stamp, "w").close()


main()
