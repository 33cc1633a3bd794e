#!/usr/bin/env python3
"""Does what data binding's compiler would do for this app: strips the <layout> form from the
layouts and writes the binding classes, BR and mappers named by home's DataBinderMapperImpl."""
import argparse
import os
import re
import shutil
import sys
from xml.dom import minidom

PKG = 'com.lorrarex.home'
DB = PKG + '.databinding.'
SKIP = ('tag', 'requestFocus')


def die(msg):
    sys.exit('databinding: error: ' + msg)


def camel(s):
    p = s.split('_')
    return p[0] + ''.join(x[:1].upper() + x[1:] for x in p[1:])


def cap(s):
    return s[:1].upper() + s[1:]


def simple(t):
    return t.rsplit('.', 1)[-1]


def view_type(e, dbl):
    if e.tagName == 'include':
        lay = e.getAttribute('layout').split('/')[-1]
        return DB + cap(camel(lay)) + 'Binding' if lay in dbl else 'android.view.View'
    t = e.getAttribute('class') if e.tagName == 'view' else e.tagName
    if '.' in t:
        return t
    if t == 'WebView':
        return 'android.webkit.WebView'
    return ('android.view.' if t in ('View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView')
            else 'android.widget.') + t


def parse(path, folder, name, dbl):
    """Strips the layout in place; returns its root, id'd views by field, mboundViews, includes,
    variables and the bindings count."""
    doc = minidom.parse(path)
    lay = doc.documentElement
    kids = [e for e in lay.childNodes if e.nodeType == e.ELEMENT_NODE]
    roots = [e for e in kids if e.tagName != 'data']
    if len(roots) != 1:
        die('%s: <layout> needs exactly one root view' % path)
    root = roots[0]
    for k, v in lay.attributes.items():
        if k.startswith('xmlns'):
            root.setAttribute(k, v)
    root.setAttribute('android:tag', '%s/%s_0' % (folder, name))
    variables = [(v.getAttribute('name'), v.getAttribute('type'))
                 for d in kids if d.tagName == 'data' for v in d.getElementsByTagName('variable')]
    order = []

    def walk(e):
        for c in e.childNodes:
            if c.nodeType == c.ELEMENT_NODE and c.tagName not in SKIP:
                order.append(c)
                if c.tagName != 'include':
                    walk(c)
    walk(root)
    incs = [e for e in order if e.tagName == 'include' and e.getAttribute('android:id')
            and view_type(e, dbl).startswith(DB)]
    parents = {id(e.parentNode) for e in incs}
    index, views, bound, includes = {id(root): 0}, {}, {}, []
    for e in [root] + order:
        if e is not root and not e.getAttribute('android:id') and id(e) not in parents:
            continue
        i = index.setdefault(id(e), len(index))
        if e is not root and id(e) in parents:
            e.setAttribute('android:tag', 'binding_%d' % i)
        ref = e.getAttribute('android:id')
        if not ref:
            bound[i] = view_type(e, dbl)
            continue
        f = camel(ref.split('/')[-1])
        if f in views:
            die('%s: duplicate id %s' % (path, ref))
        rid = ('android.R.id.' if ref.startswith('@android:') else 'R.id.') + ref.split('/')[-1]
        inc = e in incs
        views[f] = (view_type(e, dbl), i, rid, inc, e is root or id(e) in parents)
        if inc:
            includes.append((index[id(e.parentNode)], e.getAttribute('layout').split('/')[-1], i))
    return root, views, bound, includes, variables, len(index)


def imports(names):
    groups = [sorted(n for n in names if n.startswith(g)) for g in ('android.', 'androidx.')]
    groups.append(sorted(n for n in names if not n.startswith(('android.', 'androidx.'))))
    return '\n\n'.join('\n'.join('import %s;' % n for n in g) for g in groups if g)


class Names:
    """Imports a type when its simple name is free, else writes it in full."""

    def __init__(self, base):
        self.map = {simple(n): n for n in base}

    def use(self, t, add=True):
        if t.startswith(DB):
            return simple(t)
        if self.map.get(simple(t)) == t or add and self.map.setdefault(simple(t), t) == t:
            return simple(t)
        return t


def wrap(head, parts, tail):
    lines, line = [], head
    for i, p in enumerate(parts):
        p += ',' if i < len(parts) - 1 else tail
        if line != head and len(line) + 1 + len(p) > 100:
            lines.append(line)
            line = '      ' + p
        else:
            line += ('' if line == head else ' ') + p
    return '\n'.join(lines + [line])


def abstract(cls, name, fields, variables):
    n = Names(['android.view.LayoutInflater', 'android.view.View', 'android.view.ViewGroup',
               'androidx.annotation.NonNull', 'androidx.annotation.Nullable',
               'androidx.databinding.DataBindingUtil', 'androidx.databinding.ViewDataBinding',
               PKG + '.R'] + (['androidx.databinding.Bindable'] if variables else []))
    vs = [(v, n.use(t)) for v, t in variables]
    fs = [(f, n.use(t, t.startswith(('android.', 'androidx.'))), nul) for f, (t, nul) in fields]
    o = ['package %s.databinding;\n' % PKG, imports(set(n.map.values())) + '\n',
         'public abstract class %s extends ViewDataBinding {' % cls]
    o += ['  @%s\n  public final %s %s;\n' % ('Nullable' if nul else 'NonNull', t, f) for f, t, nul in fs]
    o += ['  @Bindable\n  protected %s m%s;\n' % (t, cap(v)) for v, t in vs]
    o.append(wrap('  protected %s(' % cls, ['Object _bindingComponent', 'View _root', 'int _localFieldCount']
                  + ['%s %s' % (t, f) for f, t, _ in fs], ') {'))
    o.append('    super(_bindingComponent, _root, _localFieldCount);')
    o += ['    this.%s = %s;' % (f, f) for f, _, _ in fs]
    o.append('  }\n')
    for v, t in vs:
        o.append('  public abstract void set%s(@Nullable %s %s);\n' % (cap(v), t, v))
        o.append('  @Nullable\n  public %s get%s() {\n    return m%s;\n  }\n' % (t, cap(v), cap(v)))
    lay, sig = 'R.layout.' + name, '  public static %s %%s(' % cls
    o += [
        '  @NonNull', wrap(sig % 'inflate', ['@NonNull LayoutInflater inflater', '@Nullable ViewGroup root',
                                            'boolean attachToRoot'], ') {'),
        '    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());\n  }\n',
        '  @Deprecated\n  @NonNull', wrap(sig % 'inflate', ['@NonNull LayoutInflater inflater',
                                                          '@Nullable ViewGroup root', 'boolean attachToRoot',
                                                          '@Nullable Object component'], ') {'),
        '    return (%s)ViewDataBinding.inflateInternal(inflater, %s, root, attachToRoot, component);\n  }\n'
        % (cls, lay),
        '  @NonNull', wrap(sig % 'inflate', ['@NonNull LayoutInflater inflater'], ') {'),
        '    return inflate(inflater, DataBindingUtil.getDefaultComponent());\n  }\n',
        '  @Deprecated\n  @NonNull', wrap(sig % 'inflate', ['@NonNull LayoutInflater inflater',
                                                          '@Nullable Object component'], ') {'),
        '    return (%s)ViewDataBinding.inflateInternal(inflater, %s, null, false, component);\n  }\n'
        % (cls, lay),
        wrap(sig % 'bind', ['@NonNull View view'], ') {'),
        '    return bind(view, DataBindingUtil.getDefaultComponent());\n  }\n',
        '  @Deprecated', wrap(sig % 'bind', ['@NonNull View view', '@Nullable Object component'], ') {'),
        '    return (%s)bind(component, view, %s);\n  }\n}\n' % (cls, lay)]
    return '\n'.join(o)


def impl(impl_cls, base, fields, info, variables):
    views, bound, includes, count = info
    n = Names(['android.view.View', 'androidx.annotation.NonNull', 'androidx.annotation.Nullable',
               PKG + '.R'] + ([PKG + '.BR'] if variables else []))
    args = [('(%s) bindings[%d]' % (n.use(t), views[f][1])) if f in views else 'null' for f, (t, _) in fields]
    incs = sorted(f for f in views if views[f][3])
    ids = sorted((v[1], v[2]) for v in views.values() if v[1] and not v[3])
    flag = '0x%xL' % (1 << len(incs) + len(variables))
    o = ['package %s.databinding;\n' % PKG, imports(set(n.map.values())) + '\n',
         'public class %s extends %s {\n' % (impl_cls, base),
         '    @Nullable\n    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes%s;'
         % ('' if includes else ' = null'),
         '    @Nullable\n    private static final android.util.SparseIntArray sViewsWithIds%s;'
         % ('' if ids else ' = null')]
    if includes or ids:
        o.append('    static {')
        if includes:
            o.append('        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(%d);' % count)
        for p in sorted({p for p, _, _ in includes}):
            g = [(lay, i) for q, lay, i in includes if q == p]
            o.append('        sIncludes.setIncludes(%d, \n            new String[] {%s},\n'
                     '            new int[] {%s},\n            new int[] {%s});'
                     % (p, ', '.join('"%s"' % lay for lay, _ in g), ', '.join(str(i) for _, i in g),
                        ', '.join('R.layout.' + lay for lay, _ in g)))
        if ids:
            o.append('        sViewsWithIds = new android.util.SparseIntArray();')
            o += ['        sViewsWithIds.put(%s, %d);' % (rid, i) for i, rid in ids]
        o.append('    }')
    o.append('    // views')
    o += ['    @NonNull\n    private final %s mboundView%d;' % (t, i) for i, t in sorted(bound.items())]
    o += ['\n    public %s(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {'
          % impl_cls,
          '        this(bindingComponent, root, mapBindings(bindingComponent, root, %d, sIncludes, sViewsWithIds));'
          % count, '    }',
          '    private %s(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {'
          % impl_cls, '        super(bindingComponent, root, %d' % len(incs)]
    o += ['            , ' + a for a in args] + ['            );']
    o += ['        setContainedBinding(this.%s);' % f for f in incs]
    for i, t in sorted(bound.items()):
        o.append('        this.mboundView%d = (%s) bindings[%d];\n        this.mboundView%d.setTag(null);'
                 % (i, t, i, i))
    o += ['        this.%s.setTag(null);' % f for f in sorted(views, key=lambda f: views[f][1]) if views[f][4]]
    o += ['        setRootTag(root);', '        invalidateAll();', '    }\n',
          '    @Override\n    public void invalidateAll() {\n        synchronized(this) {',
          '                mDirtyFlags = %s;\n        }' % flag]
    o += ['        %s.invalidateAll();' % f for f in incs]
    o += ['        requestRebind();\n    }\n', '    @Override\n    public boolean hasPendingBindings() {',
          '        synchronized(this) {\n            if (mDirtyFlags != 0) {\n                return true;',
          '            }\n        }']
    o += ['        if (%s.hasPendingBindings()) {\n            return true;\n        }' % f for f in incs]
    o += ['        return false;\n    }\n', '    @Override',
          '    public boolean setVariable(int variableId, @Nullable Object variable)  {',
          '        boolean variableSet = true;']
    for k, (v, t) in enumerate(variables):
        o.append('        %sif (BR.%s == variableId) {\n            set%s((%s) variable);\n        }'
                 % ('else ' if k else '', v, cap(v), t))
    if variables:
        o.append('        else {\n            variableSet = false;\n        }')
    o.append('            return variableSet;\n    }\n')
    for v, t in variables:
        o.append('    @Override\n    public void set%s(@Nullable %s %s) {\n        this.m%s = %s;\n    }\n'
                 % (cap(v), t, cap(v), cap(v), cap(v)))
    if incs:
        o.append('    @Override\n    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner'
                 ' lifecycleOwner) {\n        super.setLifecycleOwner(lifecycleOwner);')
        o += ['        %s.setLifecycleOwner(lifecycleOwner);' % f for f in incs]
        o.append('    }\n')
    o += ['    @Override\n    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {',
          '        return false;\n    }\n', '    @Override\n    protected void executeBindings() {',
          '        synchronized(this) {\n            mDirtyFlags = 0;\n        }']
    o += ['        executeBindingsOn(%s);' % f for f in incs]
    o.append('    }\n    // dirty flag\n    private  long mDirtyFlags = 0xffffffffffffffffL;\n}\n')
    return '\n'.join(o)


FIXED = {
    'androidx.databinding.DataBindingComponent':
        'package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n',
    'androidx.databinding.DataBinderMapperImpl':
        'package androidx.databinding;\n\npublic class DataBinderMapperImpl extends MergedDataBinderMapper {\n'
        '  DataBinderMapperImpl() {\n    addMapper(new %s.DataBinderMapperImpl());\n  }\n}\n' % PKG,
    'com.lorrarex.common.DataBinderMapperImpl':
        'package com.lorrarex.common;\n\nimport android.view.View;\n\nimport androidx.databinding.DataBinderMapper;\n'
        'import androidx.databinding.DataBindingComponent;\nimport androidx.databinding.ViewDataBinding;\n\n'
        'import java.util.ArrayList;\nimport java.util.List;\n\n'
        'public class DataBinderMapperImpl extends DataBinderMapper {\n  @Override\n'
        '  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {\n'
        '    return null;\n  }\n\n  @Override\n'
        '  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {\n'
        '    return null;\n  }\n\n  @Override\n  public int getLayoutId(String tag) {\n    return 0;\n  }\n\n'
        '  @Override\n  public String convertBrIdToString(int localId) {\n    return null;\n  }\n\n'
        '  @Override\n  public List<DataBinderMapper> collectDependencies() {\n'
        '    return new ArrayList<DataBinderMapper>(0);\n  }\n}\n',
}


def main():
    ap = argparse.ArgumentParser()
    for a in ('--res', '--out-res', '--out-src', '--src'):
        ap.add_argument(a, required=True)
    a = ap.parse_args()
    mapper = open(os.path.join(a.src, PKG.replace('.', '/'), 'DataBinderMapperImpl.java')).read()
    impls = {(f, lay): c for f, lay, c in
             re.findall(r'"(layout[\w-]*)/(\w+)_0"\.equals\(tag\)\)\s*\{\s*return new (\w+)\(', mapper)}
    br = sorted((int(i), v) for i, v in
                re.findall(r'sKeys\.put\((\d+), "(\w+)"\)', mapper.split('class InnerBrLookup')[1]))
    dbl = {lay for _, lay in impls}
    for d in (a.out_res, a.out_src):
        shutil.rmtree(d, ignore_errors=True)
    shutil.copytree(a.res, a.out_res)
    parsed = {}
    for folder in sorted(os.listdir(a.res)):
        if folder != 'layout' and not folder.startswith('layout-'):
            continue
        for fn in sorted(os.listdir(os.path.join(a.res, folder))):
            path, name = os.path.join(a.res, folder, fn), fn[:-4]
            if not fn.endswith('.xml') or minidom.parse(path).documentElement.tagName != 'layout':
                continue
            if (folder, name) not in impls:
                die('%s is a data-binding layout in a folder the mapper does not name' % path)
            root, *info = parse(path, folder, name, dbl)
            parsed[folder, name] = info
            with open(os.path.join(a.out_res, folder, fn), 'w', encoding='utf-8') as out:
                out.write('<?xml version="1.0" encoding="utf-8"?>\n' + root.toxml() + '\n')
    for f, lay in impls:
        if (f, lay) not in parsed and ('layout', lay) in parsed:
            parsed[f, lay] = parsed['layout', lay]  # a variant without a file of its own inflates layout/
    missing = sorted('%s/%s.xml' % k for k in impls if k not in parsed)
    if missing:
        die('the mapper names data-binding layouts that are missing (or lack <layout>): ' + ', '.join(missing))
    out = dict(FIXED)
    out[PKG + '.BR'] = 'package %s;\n\npublic class BR {\n%s}\n' % (
        PKG, '\n'.join('  public static final int %s = %d;\n' % (v, i) for i, v in br))
    for name in sorted(dbl):
        base = cap(camel(name)) + 'Binding'
        variants = [(f, c, parsed[f, lay]) for (f, lay), c in sorted(impls.items()) if lay == name]
        variables = []
        for _, _, info in variants:
            variables += [v for v in info[3] if v not in variables]
        for v, _ in variables:
            if v not in dict(br).values():
                die('layout %s declares variable %s that BR in the mapper does not have' % (name, v))
        types = {}
        for _, _, info in variants:
            for f, v in info[0].items():
                types.setdefault(f, []).append(v[0])
        fields = [(f, (t[0] if len(set(t)) == 1 else 'android.view.View', len(t) < len(variants)))
                  for f, t in sorted(types.items())]
        out[DB + base] = abstract(base, name, fields, variables)
        for f, c, (views, bound, includes, _, count) in variants:
            out[DB + c] = impl(c, base, fields, (views, bound, includes, count), variables)
    for cls, text in sorted(out.items()):
        rel = cls.replace('.', '/') + '.java'
        if os.path.exists(os.path.join(a.src, rel)):
            continue
        os.makedirs(os.path.dirname(os.path.join(a.out_src, rel)), exist_ok=True)
        with open(os.path.join(a.out_src, rel), 'w') as w:
            w.write(text)


if __name__ == '__main__':
    main()
