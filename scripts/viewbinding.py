"""Generates a view binding class for each layout, as the Android build does.

Usage: viewbinding.py LAYOUT_DIR JAVA_SRC_DIR OUT_DIR. A layout whose binding class already
stands in JAVA_SRC_DIR is skipped."""
import os, sys, xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
PKG = 'com.lansanex.yiboapp.databinding'
layout_dir, src_dir, out_dir = sys.argv[1:4]


def camel(name, first_upper=False):
    parts = name.split('_')
    head = parts[0][:1].upper() + parts[0][1:] if first_upper else parts[0]
    return head + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def view_type(tag):
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView'):
        return 'android.view.' + tag
    return ('android.webkit.' if tag == 'WebView' else 'android.widget.') + tag


def ref_id(el):
    value = el.get(A + 'id')
    return value.split('/')[-1] if value else None


def generate(layout, root):
    cls = camel(layout, True) + 'Binding'
    root_type = view_type(root.tag)
    fields, lookups, args = [], [], []
    for el in root.iter():
        rid = ref_id(el)
        if not rid:
            continue
        name = camel(rid)
        if el.tag == 'include':
            binding = camel(el.get('layout').split('/')[-1], True) + 'Binding'
            fields.append((binding, name))
            lookups.append(f'id = R.id.{rid};\n View {name} = ViewBindings.findChildViewById(rootView, id);\n'
                           f' if ({name} == null) {{ break missingId; }}\n'
                           f' {binding} {name}Binding = {binding}.bind({name});')
            args.append(name + 'Binding')
        elif el is root:
            fields.append((root_type, name))
            lookups.append(f'{root_type} {name} = ({root_type}) rootView;')
            args.append(name)
        else:
            t = view_type(el.tag)
            fields.append((t, name))
            lookups.append(f'id = R.id.{rid};\n {t} {name} = ViewBindings.findChildViewById(rootView, id);\n'
                           f' if ({name} == null) {{ break missingId; }}')
            args.append(name)
    ret = f'return new {cls}(({root_type}) rootView' + ''.join(', ' + a for a in args) + ');'
    if any('break missingId' in l for l in lookups):
        body = ('int id;\n missingId: {\n ' + '\n '.join(lookups) + f'\n {ret}\n }}\n'
                ' String missingId = rootView.getResources().getResourceName(id);\n'
                ' throw new NullPointerException("Missing required view with ID: ".concat(missingId));')
    else:
        body = '\n '.join(lookups + [ret])
    params = ''.join(f', {t} {n}' for t, n in fields)
    assigns = ''.join(f'\n this.{n} = {n};' for _, n in fields)
    decls = ''.join(f' public final {t} {n};\n' for t, n in fields)
    return f'''package {PKG};

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lansanex.yiboapp.R;

/** Generated from res/layout/{layout}.xml by scripts/viewbinding.py. */
public final class {cls} implements ViewBinding {{
 private final {root_type} rootView;
{decls}
 private {cls}({root_type} rootView{params}) {{
 this.rootView = rootView;{assigns}
 }}

 @Override
 public {root_type} getRoot() {{ return rootView; }}

 public static {cls} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}

 public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
 View root = inflater.inflate(R.layout.{layout}, parent, false);
 if (attachToParent) {{ parent.addView(root); }}
 return bind(root);
 }}

 public static {cls} bind(View rootView) {{
 {body}
 }}
}}
'''


target = os.path.join(out_dir, *PKG.split('.'))
os.makedirs(target, exist_ok=True)
for file in sorted(os.listdir(layout_dir)):
    layout = file[:-4]
    cls = camel(layout, True) + 'Binding'
    if os.path.exists(os.path.join(src_dir, *PKG.split('.'), cls + '.java')):
        continue
    with open(os.path.join(target, cls + '.java'), 'w') as out:
        out.write(generate(layout, ET.parse(os.path.join(layout_dir, file)).getroot()))
