#!/usr/bin/env python3
"""Build step: puts the AARs' classes into the build and links the app's and libraries' resources.

Maven copies each AAR to target/aar/main (target/aar/test for test-only ones). This script unpacks
their classes.jar into target/classes (target/test-classes), adjusts a copy of each library's
resources for Debian's aapt (older than the tool they were made for; see shared/WORKING.md), runs
aapt to make R for the app and every library package and a resource APK, and writes the
test_config.properties through which Robolectric loads that APK.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AAR = os.path.join(TARGET, 'aar')
RES = os.path.join(TARGET, 'aar-res')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
APK = os.path.join(TARGET, 'res.apk')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
NEW_QUALIFIER = re.compile(r'-v(\d+)$')


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' not in z.namelist():
            return
        with zipfile.ZipFile(z.open('classes.jar')) as classes:
            for name in classes.namelist():
                if name.endswith('.class') and not name.startswith('META-INF/'):
                    classes.extract(name, into)


def adjust_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\s+name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">(-?[\d.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return text


def library_resources(aar, name, macros, ids):
    out = os.path.join(RES, name)
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        entries = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
        if not entries:
            return package, None
        for entry in entries:
            folder = entry.split('/')[1]
            version = NEW_QUALIFIER.search(folder)
            if version and int(version.group(1)) >= 30:
                continue
            data = z.read(entry)
            path = os.path.join(out, entry[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if entry.endswith('.xml'):
                text = data.decode('utf-8')
                ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', text))
                for macro, value in macros.items():
                    text = text.replace('@macro/' + macro, value)
                if folder.startswith('values'):
                    text = adjust_values(text)
                data = text.encode('utf-8')
            with open(path, 'wb') as f:
                f.write(data)
    return package, out


def main():
    if not os.path.isfile(MANIFEST):
        sys.exit('no ' + MANIFEST)
    shutil.rmtree(RES, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    libraries = {}
    for scope, into in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(AAR, scope)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            unpack_classes(os.path.join(folder, aar), os.path.join(TARGET, into))
            if scope == 'main':
                libraries[aar[:-4]] = os.path.join(folder, aar)
    macros = {}
    for aar in libraries.values():
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry.startswith('res/values') and entry.endswith('.xml'):
                    text = z.read(entry).decode('utf-8')
                    macros.update(re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', text))
    ids = set()
    packages, folders = [], []
    for name, aar in libraries.items():
        package, out = library_resources(aar, name, macros, ids)
        packages.append(package)
        if out:
            folders.append(out)
    declared = os.path.join(RES, '_ids', 'values')
    os.makedirs(declared)
    with open(os.path.join(declared, 'ids.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')
    folders.append(os.path.dirname(declared))
    command = ['aapt', 'package', '-f', '-m', '-J', GEN, '-M', MANIFEST, '-S', APP_RES]
    for folder in folders:
        command += ['-S', folder]
    command += ['--auto-add-overlay', '--extra-packages', ':'.join(sorted(set(packages))),
                '-I', FRAMEWORK, '-F', APK]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, 'classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalrato.norviren\n'
                % (MANIFEST, APK))


if __name__ == '__main__':
    main()
