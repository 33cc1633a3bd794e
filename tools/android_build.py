#!/usr/bin/env python3
"""Android part of the Maven build: unpacks the AARs, rewrites res for Debian's aapt (v1), runs the
data-binding generator and aapt, writes the R classes, the merged manifest and Robolectric's test_config."""
import argparse, glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

PKG = 'com.lorrarex.home'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
A = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'

p = argparse.ArgumentParser()
for a in ('--basedir', '--build', '--classes'):
    p.add_argument(a, required=True)
args = p.parse_args()
base, build, classes = args.basedir, args.build, args.classes
out = os.path.join(build, 'android')
for d in ('res', 'aar-x', 'aapt-r', 'assets'):
    shutil.rmtree(os.path.join(out, d), ignore_errors=True)
os.makedirs(os.path.join(out, 'aapt-r'))
os.makedirs(classes, exist_ok=True)


def rewrite(res_dir):
    """Fixes what aapt v1 rejects: <id> tags, formats on android: attrs, forward @id references."""
    for f in glob.glob(os.path.join(res_dir, '*', '*.xml')):
        s = t = open(f, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            t = re.sub(r'<id\b([^>]*?)/>', r'<item type="id"\1/>', t)
            t = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                       lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def unzip_jar(data, services):
    with zipfile.ZipFile(data) as z:
        for n in z.namelist():
            if n.endswith('/') or re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', n):
                continue
            if n.startswith('META-INF/services/'):
                services.setdefault(n, []).append(z.read(n).decode())
                continue
            dst = os.path.join(classes, n)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as f:
                f.write(z.read(n))


# 1. AARs: classes into target/classes, res copied and rewritten, R.txt, manifests, assets
libs, services = [], {}
for aar in sorted(glob.glob(os.path.join(out, 'aar', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    x = os.path.join(out, 'aar-x', name)
    zipfile.ZipFile(aar).extractall(x)
    for jar in [os.path.join(x, 'classes.jar')] + glob.glob(os.path.join(x, 'libs', '*.jar')):
        if os.path.exists(jar):
            unzip_jar(jar, services)
    manifest = ET.parse(os.path.join(x, 'AndroidManifest.xml')).getroot()
    rtxt = os.path.join(x, 'R.txt')
    lines = open(rtxt).read().splitlines() if os.path.exists(rtxt) else []
    res = None
    if glob.glob(os.path.join(x, 'res', '*', '*')):
        res = os.path.join(out, 'res', name)
        shutil.copytree(os.path.join(x, 'res'), res)
        rewrite(res)
    libs.append((name, manifest, lines, res, os.path.join(x, 'assets')))
for n, parts in services.items():
    dst = os.path.join(classes, n)
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    open(dst, 'w').write('\n'.join(s.strip() for s in parts) + '\n')

# 2. the app's res (through the data-binding generator when it is there)
app_res = os.path.join(out, 'res', '0-app')
src_res = os.path.join(base, 'src/main/res')
if os.path.exists(os.path.join(base, 'tools/databinding.py')):
    subprocess.run(['python3', 'tools/databinding.py', '--res', 'src/main/res', '--out-res', app_res,
                    '--out-src', os.path.join(build, 'generated-sources/databinding'),
                    '--src', 'src/main/java'], cwd=base, check=True)
elif os.path.isdir(src_res):
    shutil.copytree(src_res, app_res)
os.makedirs(app_res, exist_ok=True)
rewrite(app_res)

# 3. manifest: the app's plus the libraries' permissions and components
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', TOOLS[1:-1])
tree = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
root = tree.getroot()
app = root.find('application')
perms = {e.get(A + 'name') for e in root.findall('uses-permission')}
comps = {(e.tag, e.get(A + 'name')): e for e in app}


def clean(e, lib_pkg):
    for k in list(e.attrib):
        v = e.attrib[k]
        if k.startswith(TOOLS):
            del e.attrib[k]
        else:
            v = v.replace('${applicationId}', PKG)
            e.attrib[k] = lib_pkg + v if k == A + 'name' and v.startswith('.') else v
    for c in e:
        clean(c, lib_pkg)
    return e


for name, m, lines, res, assets in libs:
    lib_pkg = m.get('package')
    for e in m.findall('uses-permission'):
        n = e.get(A + 'name').replace('${applicationId}', PKG)
        if n not in perms:
            perms.add(n)
            root.insert(0, clean(e, lib_pkg))
    la = m.find('application')
    for e in (la if la is not None else []):
        e = clean(e, lib_pkg)
        key = (e.tag, e.get(A + 'name'))
        if key in comps:
            comps[key].extend(c for c in e if c.get(A + 'name') not in
                              {d.get(A + 'name') for d in comps[key]})
        else:
            comps[key] = e
            app.append(e)
merged_manifest = os.path.join(out, 'AndroidManifest.xml')
tree.write(merged_manifest, encoding='utf-8', xml_declaration=True)

# 4. assets: libraries' then the app's
assets_out = os.path.join(out, 'assets')
for d in [l[4] for l in libs] + [os.path.join(base, 'src/main/assets')]:
    if os.path.isdir(d):
        shutil.copytree(d, assets_out, dirs_exist_ok=True)

# 5. aapt: the app first (leftmost wins), then libraries with the most symbols first
res_dirs = [app_res] + [l[3] for l in sorted(libs, key=lambda l: -len(l[2])) if l[3]]
apk = os.path.join(out, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', merged_manifest, '-I', FRAMEWORK]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(assets_out):
    cmd += ['-A', assets_out]
cmd += ['-J', os.path.join(out, 'aapt-r'), '--output-text-symbols', out, '-F', apk]
open(os.path.join(out, 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
subprocess.run(cmd, check=True)

# 6. R classes: the app's from aapt, one per library package with its own symbols
r_out = os.path.join(build, 'generated-sources/r')
shutil.rmtree(r_out, ignore_errors=True)
shutil.copytree(os.path.join(out, 'aapt-r'), r_out)
merged = {}
for line in open(os.path.join(out, 'R.txt')):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    merged[(typ, name)] = (kind, value)
by_pkg = {}
for name, m, lines, res, assets in libs:
    if lines and m.get('package') != PKG:
        by_pkg.setdefault(m.get('package'), set()).update(tuple(l.split(' ')[1:3]) for l in lines)
absent = []
for lib_pkg, symbols in sorted(by_pkg.items()):
    types = {}
    for sym in sorted(symbols):
        if sym in merged:
            types.setdefault(sym[0], []).append(sym[1])
        else:
            absent.append(lib_pkg + ' ' + ' '.join(sym))
    body = ['package %s;\n\npublic final class R {' % lib_pkg]
    for typ, names in sorted(types.items()):
        body.append('  public static final class %s {' % typ)
        for n in names:
            kind, value = merged[(typ, n)]
            body.append('    public static final %s %s = %s;' % (kind, n, value))
        body.append('  }')
    body.append('}\n')
    d = os.path.join(r_out, *lib_pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(body))
open(os.path.join(out, 'absent-library-symbols.txt'), 'w').write('\n'.join(absent) + '\n')

# 7. Robolectric's config
cfg = os.path.join(build, 'generated-test-resources/robolectric/com/android/tools')
os.makedirs(cfg, exist_ok=True)
open(os.path.join(cfg, 'test_config.properties'), 'w').write(
    'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\n'
    'android_resource_apk=%s\nandroid_custom_package=%s\n'
    % (merged_manifest, app_res, assets_out, apk, PKG))
