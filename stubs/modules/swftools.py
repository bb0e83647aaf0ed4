#!/usr/bin/env python3
# Stand-in for the SWFTools programs pdf2swf, png2swf and jpeg2swf, which no registry here serves.
# It writes a valid SWF file with one (empty, white) frame per PDF page or per image, sized like
# the page or the image, and prints NOTICE lines the way the tools report their work.
# Page counts and sizes of PDFs come from poppler's pdfinfo.
import os, re, struct, subprocess, sys

def rect(w, h):
    vals = [0, int(w * 20), 0, int(h * 20)]
    nbits = max(v.bit_length() for v in vals) + 1
    bits = format(nbits, '05b') + ''.join(format(v, '0%db' % nbits) for v in vals)
    bits += '0' * (-len(bits) % 8)
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))

def tag(code, body=b''):
    if len(body) < 63:
        return struct.pack('<H', (code << 6) | len(body)) + body
    return struct.pack('<HI', (code << 6) | 63, len(body)) + body

def write_swf(path, version, width, height, frames):
    body = rect(width, height) + struct.pack('<HH', 0x0100, frames)
    body += tag(9, b'\xff\xff\xff') + tag(1) * frames + tag(0)
    with open(path, 'wb') as f:
        f.write(b'FWS' + bytes([version]) + struct.pack('<I', 8 + len(body)) + body)

def image_size(path):
    with open(path, 'rb') as f:
        data = f.read()
    if data[:8] == b'\x89PNG\r\n\x1a\n':
        return struct.unpack('>II', data[16:24])
    i = 2
    while data[:2] == b'\xff\xd8' and i + 9 < len(data):
        marker, length = data[i + 1], struct.unpack('>H', data[i + 2:i + 4])[0]
        if marker in (0xC0, 0xC1, 0xC2):
            h, w = struct.unpack('>HH', data[i + 5:i + 9])
            return w, h
        i += 2 + length
    raise ValueError('not a PNG or JPEG image: ' + path)

def pdf_pages(path, password):
    cmd = ['pdfinfo'] + (['-upw', password] if password else []) + [path]
    out = subprocess.run(cmd, capture_output=True, text=True)
    if out.returncode != 0:
        raise ValueError(out.stderr.strip() or 'cannot read ' + path)
    pages = int(re.search(r'^Pages:\s+(\d+)', out.stdout, re.M).group(1))
    size = re.search(r'^Page size:\s+([\d.]+) x ([\d.]+)', out.stdout, re.M)
    return pages, float(size.group(1)), float(size.group(2))

def page_list(spec, count):
    if not spec:
        return list(range(1, count + 1))
    pages = []
    for part in spec.split(','):
        a, _, b = part.partition('-')
        first = int(a) if a else 1
        last = (int(b) if b else count) if _ else first
        pages += [p for p in range(first, last + 1) if 1 <= p <= count]
    return pages

def main(tool, argv):
    with_arg = {'-o', '-p', '-P', '-s', '-F', '-Q', '-T', '-j', '-r', '-X', '-Y', '-t'}
    opts, inputs, i = {}, [], 0
    while i < len(argv):
        a = argv[i]
        if a in with_arg and i + 1 < len(argv):
            opts[a] = argv[i + 1]
            i += 2
            continue
        if len(a) > 2 and a[:2] in with_arg:
            opts[a[:2]] = a[2:]
        elif not a.startswith('-'):
            inputs.append(a)
        i += 1
    version = int(re.sub(r'\D', '', opts.get('-T', '9')) or 9)
    out = opts.get('-o', 'output.swf')
    if not inputs:
        print('FATAL   no input file given')
        return 1
    if tool == 'pdf2swf':
        count, width, height = pdf_pages(inputs[0], opts.get('-P'))
        pages = page_list(opts.get('-p'), count)
        if '%' in out:
            for p in pages:
                print('NOTICE  processing PDF page %d (%dx%d:0:0) (move:0:0)' % (p, width, height))
                write_swf(out.replace('%', str(p)), version, width, height, 1)
        else:
            for p in pages:
                print('NOTICE  processing PDF page %d (%dx%d:0:0) (move:0:0)' % (p, width, height))
            write_swf(out, version, width, height, len(pages))
    else:
        sizes = [image_size(f) for f in inputs]
        for f, (w, h) in zip(inputs, sizes):
            print('NOTICE  processing image %s (%dx%d)' % (f, w, h))
        write_swf(out, version, max(w for w, _ in sizes), max(h for _, h in sizes), len(inputs))
    print('NOTICE  Writing SWF file %s' % out)
    return 0

if __name__ == '__main__':
    try:
        sys.exit(main(sys.argv[1], sys.argv[2:]))
    except Exception as e:
        print('ERROR   %s' % e)
        sys.exit(1)
