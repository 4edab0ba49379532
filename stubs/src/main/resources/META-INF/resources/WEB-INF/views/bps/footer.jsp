<%-- Stand-in for the host platform: page footer, closes what header.jsp opened.
     Include: <jsp:include page="/WEB-INF/views/bps/footer.jsp"/> --%>
</main>
</body>
</html>
