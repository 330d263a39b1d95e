#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: the fixed id, from the given R.java files, of every
resource that src/main/res declares (a name in values/*.xml, a file, an @+id in a layout)."""
import glob, os, re

ids = {}
for path in glob.glob('src/main/java/**/R.java', recursive=True):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 0)

found = set()
for path in glob.glob('src/main/res/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
    if folder == 'values':
        if path.endswith('public.xml'):
            continue
        for tag, name in re.findall(r'<(string-array|string|array|style|color|dimen|integer|item type="id")\s+name="([^"]+)"', text):
            kind = {'string-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
            found.add((kind, name.replace('.', '_'), name))
    else:
        name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
        found.add((folder, name, name))
    for name in re.findall(r'@\+id/(\w+)', text):
        found.add(('id', name, name))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Made by .ci/public_ids.py: the ids the given R classes fix. -->', '<resources>']
for kind, key, name in sorted(found):
    if (kind, key) in ids:
        if kind == 'id':
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, key)]))
lines.append('</resources>')
open('src/main/res/values/public.xml', 'w').write('\n'.join(lines) + '\n')
