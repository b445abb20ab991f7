#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, puts their classes where javac and the tests find them, and
runs Debian's aapt once: R for the app and every AAR package, and the resource APK.

Arguments: project dir, folder of .aar files, unpack dir, classes dir, R source dir, resource APK,
framework-res.apk.
"""
import io, os, re, subprocess, sys, zipfile

project, aar_files, unpacked, classes, r_dir, apk, framework = sys.argv[1:8]
# the chart library's own classes (x) read its R
res_dirs, packages = [], ['com.rentavan.charts']
for name in sorted(os.listdir(aar_files)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_files, name)) as aar:
        aar.extractall(out)
        for entry in aar.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    jar.extractall(classes, [e for e in jar.namelist() if not e.startswith('META-INF/')])
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
    res = os.path.join(out, 'res')
    if os.path.isdir(res):
        # aapt 1 reads neither <id name="x"/> nor a format on an android: attribute in values files,
        # nor a layout's @id/x that is declared further down
        for folder in os.listdir(res):
            for xml in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, xml)
                if not xml.endswith('.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                if folder.startswith('values'):
                    fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
                    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', fixed)
                elif folder.startswith('layout'):
                    fixed = text.replace('"@id/', '"@+id/')
                else:
                    continue
                if fixed != text:
                    open(path, 'w', encoding='utf-8').write(fixed)
        res_dirs.append(res)
        packages.append(package)

main = os.path.join(project, 'src', 'main')
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(main, 'AndroidManifest.xml'), '-S', os.path.join(main, 'res')]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
cmd += ['-I', framework, '-J', r_dir, '--extra-packages', ':'.join(sorted(set(packages))), '-F', apk]
sys.exit(subprocess.call(cmd))
