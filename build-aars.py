#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Unpacks each AAR that copy-dependencies put in target/aars: its classes go to target/classes,
its res/ folder and manifest package go to aapt, which makes R (for the app and for each AAR
package) and target/resources.ap_. Last it writes Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(root, 'target')
aars = os.path.join(target, 'aars')
unpacked = os.path.join(target, 'aars-unpacked')
classes = os.path.join(target, 'classes')
framework = '/usr/share/android-framework-res/framework-res.apk'

res_dirs = []
packages = []
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(unpacked, name[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        aar.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith('META-INF/'):
                        z.extract(entry, classes)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    if package not in packages:
        packages.append(package)

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(root, 'src/main/AndroidManifest.xml'),
       '-S', os.path.join(root, 'src/main/res')]
for res in res_dirs:
    cmd += ['-S', res]
assets = os.path.join(root, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-I', framework, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
        '--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_custom_package=me.renberia.colorqq\n')
    if os.path.isdir(assets):
        f.write('android_merged_assets=%s\n' % assets)
